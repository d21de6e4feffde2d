/*
 * Shows a bottom sheet, themed FullScreenDialog, that offers taking a photo or choosing an
 * existing one. The dialog inflates dict_dialog_photo_edit and sends taps on its two buttons to an
 * ActionListener, passing itself as the argument.
 */
package com.youdao.crackingenglish.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.youdao.crackingenglish.R;

/**
 * 选择图片对话框
 */

public class PhotoSelectDialog extends BottomSheetDialog implements View.OnClickListener{

    public interface ActionListener{
        void onTakePhoto(final PhotoSelectDialog dialog);
        void onSelectPhoto(final PhotoSelectDialog dialog);
    }

    private ActionListener mListener;

    public PhotoSelectDialog(Context context,ActionListener listener) {
        super(context,R.style.FullScreenDialog);
        mListener = listener;
        // init runs after mListener is set and uses getContext(), which carries the dialog theme.
        init(getContext());
    }

    @Override
    public void onClick(View v) {
        // With a null listener, taps are ignored.
        if(mListener == null) return;
        // Only the two known ids act, and other ids fall through silently.
        switch (v.getId()){
            case R.id.take_photo:
                mListener.onTakePhoto(this);
                break;
            case R.id.select_photo:
                mListener.onSelectPhoto(this);
                break;
        }
    }


    private void init(Context context) {
        // The view is inflated without a parent and then attached by setContentView.
        View root = LayoutInflater.from(context).inflate(R.layout.dict_dialog_photo_edit, null);
        root.findViewById(R.id.select_photo).setOnClickListener(this);
        root.findViewById(R.id.take_photo).setOnClickListener(this);
        setContentView(root);
    }
}
