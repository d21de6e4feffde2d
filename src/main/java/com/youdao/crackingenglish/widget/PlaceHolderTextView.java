/*
 * Replaces a text view's background with a placeholder drawable while its text is empty, and
 * restores the earlier background once text appears or the placeholder is disabled. The
 * constructor, setText and enablePlaceHolder all call checkPlaceHolder. The overridden setMinWidth
 * records only widths that callers set, so leaving the placeholder state can restore them.
 */
package com.youdao.crackingenglish.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youdao.crackingenglish.R;

public class PlaceHolderTextView extends AppCompatTextView {
    /**
     * True while the placeholder is shown; it stops a repeated empty setText from saving the
     * placeholder itself as realDrawable.
     */
    private boolean usingPlaceHolder;
    // While set, setMinWidth does not record the width as the real one.
    private boolean ignoreMinWidth;
    private boolean enablePlaceHolder = true;

    private Drawable placeHolder;
    private int minPlaceHolderWidth;

    private Drawable realDrawable;
    /**
     * The last minimum width a caller set, restored on leaving the placeholder state; it is 0 if
     * the caller never set one.
     */
    private int readMinWidth;

    public PlaceHolderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlaceHolderTextView);
        // Index 1 is read as the placeholder drawable and index 0 as its minimum width in pixels,
        // defaulting to 0.
        placeHolder = typedArray.getDrawable(1);
        minPlaceHolderWidth = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        if (placeHolder == null) {
            placeHolder = context.getResources().getDrawable(R.drawable.bg_place_holder_text_view_default);
        }
        checkPlaceHolder();
    }

    public PlaceHolderTextView(Context context) {
        this(context, null);
    }

    public PlaceHolderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // The superclass constructor can call setText before placeHolder is assigned, so the check
        // is skipped until the constructor runs it.
        if (placeHolder != null) {
            checkPlaceHolder();
        }
    }

    private void checkPlaceHolder() {
        // For example, setText("") saves the current background and applies the placeholder, and a
        // later setText("abc") restores that background and readMinWidth.
        if (TextUtils.isEmpty(getText()) && enablePlaceHolder) {
            if (!usingPlaceHolder) {
                realDrawable = getBackground();
                // The flag brackets the call so that the placeholder width does not overwrite
                // readMinWidth.
                ignoreMinWidth = true;
                setMinWidth(minPlaceHolderWidth);
                ignoreMinWidth = false;
                setBackgroundDrawable(placeHolder);
                usingPlaceHolder = true;
            }
        } else if (usingPlaceHolder) {
            setBackgroundDrawable(realDrawable);
            setMinWidth(readMinWidth);
            realDrawable = null;
            usingPlaceHolder = false;
        }
    }

    @Override
    public void setMinWidth(int minWidth) {
        super.setMinWidth(minWidth);
        if (!ignoreMinWidth) {
            this.readMinWidth = minWidth;
        }
    }

    /**
     * Disabling while the text is empty restores the saved background at once, and enabling while
     * it is empty applies the placeholder.
     */
    public void enablePlaceHolder(boolean enable) {
        enablePlaceHolder = enable;
        checkPlaceHolder();
    }
}
