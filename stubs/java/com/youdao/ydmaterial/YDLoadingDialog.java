// Stand-in for the maker's material widgets library: a dialog with a spinner and a line of text.
package com.youdao.ydmaterial;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.ydmaterial.utils.Utils;

public class YDLoadingDialog extends Dialog {

    private final TextView loadingText;

    public YDLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dip2px(context, 16f);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setPadding(padding, 0, 0, 0);
        layout.addView(loadingText);
        setContentView(layout);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

    public void setLoadingText(int resId) {
        loadingText.setText(resId);
    }
}
