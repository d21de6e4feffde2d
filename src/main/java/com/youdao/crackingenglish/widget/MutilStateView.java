/*
 * Shows one of three child views inflated from a single layout: a ProgressBar for loading, an
 * ImageView for failure and a TouchImageView for success. The three fields are assigned by init,
 * which both constructors call, so the show methods and getters rely on the layout defining all
 * three ids.
 */
package com.youdao.crackingenglish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.youdao.crackingenglish.R;

public class MutilStateView extends FrameLayout {

    private ProgressBar mProgressBar;
    private ImageView mFailImageView;
    private TouchImageView mSuccessImageView;

    public MutilStateView(Context context) {
        super(context);
        init();
    }
    public MutilStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflating with attachToRoot set to true makes the layout's children children of this
     * FrameLayout, so findViewById on this view can reach them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mutil_state_layout, this, true);
        mProgressBar = findViewById(R.id.progress_bar);
        mFailImageView = findViewById(R.id.fail_img);
        mSuccessImageView = findViewById(R.id.img);
    }

    /**
     * Each show method sets exactly one child VISIBLE and the other two GONE, so the hidden ones
     * take no layout space.
     */
    public void showFailView() {
        mProgressBar.setVisibility(View.GONE);
        mFailImageView.setVisibility(View.VISIBLE);
        mSuccessImageView.setVisibility(View.GONE);
    }

    public void showSuccessView() {
        mProgressBar.setVisibility(View.GONE);
        mFailImageView.setVisibility(View.GONE);
        mSuccessImageView.setVisibility(View.VISIBLE);
    }

    public void showLoadingView() {
        mProgressBar.setVisibility(View.VISIBLE);
        mFailImageView.setVisibility(View.GONE);
        mSuccessImageView.setVisibility(View.GONE);
    }

    /**
     * Returns the success-state view, whose visibility still depends on a later call to
     * showSuccessView.
     */
    public TouchImageView getImageView() {
        return mSuccessImageView;
    }

    public ImageView getFailImageView() {
        return mFailImageView;
    }
}
