/*
 * A Dialog assembled by its Builder: the builder collects a content view, setup callbacks, window
 * size, gravity, style and cancel flags, turns the size sentinels into pixels in build, and hands
 * everything to a private constructor. The dialog applies those settings only when onCreate runs,
 * on first show or create, so the content view must be set on the builder before build. The
 * listener's hooks run after the content view is attached, so they can use getView, which caches
 * child lookups by id.
 */
package com.youdao.ydpaylib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 使用建造者模式实现简单的弹窗功能
 *
 */
public class SimpleDialog extends Dialog {
    private Context context;
    private OnSetContentViewListener listener;
    private int wHeight;
    private int wWidth;
    private boolean cancelOnTouchOutside;
    private boolean cancelable;
    private View contentView;
    private int gravity;
    /**
     * Used when no style was set; the constructor below copies the same fields but also passes the
     * theme.
     */
    private SimpleDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        this.wHeight = builder.wHeight;
        this.wWidth = builder.wWidth;
        this.cancelOnTouchOutside = builder.cancelOnTouchOutside;
        this.cancelable = builder.cancelable;
        this.contentView = builder.contentView;
        this.listener = builder.listener;
        this.gravity = builder.gravity;
    }

    private SimpleDialog(Builder builder, int resStyle) {
        super(builder.context,resStyle);
        this.context = builder.context;
        this.wHeight = builder.wHeight;
        this.wWidth = builder.wWidth;
        this.cancelOnTouchOutside = builder.cancelOnTouchOutside;
        this.cancelable = builder.cancelable;
        this.contentView = builder.contentView;
        this.listener = builder.listener;
        this.gravity = builder.gravity;
    }

    /**
     * Content view first, then the listener hooks in the fixed order initViews, initData,
     * initListeners, then cancel flags, then window layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        if (listener != null) {
            listener.initViews(this);
            listener.initData(this);
            listener.initListeners(this);
        }
        // Both flags default to false in the builder, so unless enabled the dialog cannot be
        // dismissed with the back key or by tapping outside.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Gravity and the sizes computed in Builder.build are copied into the window's layout
        // attributes.
        Window window = getWindow();
        final WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.gravity = gravity;
        wmlp.height = this.wHeight;
        wmlp.width = this.wWidth;
        window.setAttributes(wmlp);

    }

    /**
     * Per-dialog cache of child views by id, created on the first getView call.
     */
    private SparseArray<View> views;
    /**
     * Looks a child up in the content view once and caches it; an id that is not found is stored
     * as null, which SparseArray.get cannot tell apart from a miss, so it is searched again each
     * time. The cast is unchecked, so asking for the wrong view type fails with ClassCastException
     * where the result is assigned.
     */
    public <T extends View> T getView(int res) {
        if (views == null) {
            views = new SparseArray<View>();
        }
        View v = views.get(res);
        if (v == null) {
            v = contentView.findViewById(res);
            views.put(res, v);
        }

        return (T) v;
    }

    /**
     * 增加自定义的接口，用于初始化自定义的View，或者事件等
     */
    public interface OnSetContentViewListener {
        /**
         * Called first in onCreate, after the content view is set, so getView lookups already work
         * here.
         */
        void initViews(SimpleDialog root);

        void initData(SimpleDialog root);

        void initListeners(SimpleDialog root);
    }

    /**
     * Collects the settings for one dialog; contentView must be set before addViewOnclick or
     * build, since both use it.
     */
    public final static class Builder {
        private Activity context;
        private OnSetContentViewListener listener;
        /**
         * Both sizes start at the DEFAULT sentinel, which makes build measure the content.
         */
        private int wHeight = Integer.MIN_VALUE;
        private int wWidth = Integer.MIN_VALUE;
        private int gravity=Gravity.CENTER;
        private View contentView;
        private boolean cancelOnTouchOutside;
        private boolean cancelable;
        /**
         * -1 means no style was given and selects the constructor without a theme.
         */
        private int resStyle=-1;
        //通过这个，可以设置被占满
        public static final int WIDTH_MAX = Integer.MAX_VALUE;
        public static final int HEIGHT_MAX = Integer.MAX_VALUE;

        /**
         * DEFAULT is also the initial value; it makes build use the content's measured size.
         */
        public static final int WIDTH_DEFAULT = Integer.MIN_VALUE;
        public static final int HEIGHT_DEFAULT = Integer.MIN_VALUE;
        public Builder(Activity context) {
            this.context = context;

        }

        /**
         * Inflates with no parent, so the root's layout params from the XML are not applied; if
         * inflation throws anything, an empty FrameLayout takes its place so build can still
         * measure a view.
         */
        public Builder setContentView(int res) {
            try {
                contentView = LayoutInflater.from(context).inflate(res, null, false);
            } catch (Throwable e) {
                e.printStackTrace();
                contentView = new FrameLayout(context);
            }
            return this;
        }

        public Builder setGravity(int gravity){
            this.gravity=gravity;
            return this;
        }


        public Builder setContentViewListener(OnSetContentViewListener listener) {
            this.listener = listener;
            return this;
        }


        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }


        public Builder windowHeight(int height) {
            this.wHeight=height;

            return this;
        }

        public Builder windowWidth(int w) {
            this.wWidth=w;
            return this;
        }

        /**
         *
         * @param resStyle 弹窗的样式资源
         * @return
         */
        public Builder style(int resStyle){
            this.resStyle=resStyle;

            return this;
        }



        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder cancelOnTouchout(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /**
         * Binds the click listener at once, so a content view must already be set and must contain
         * the id.
         */
        public Builder addViewOnclick(int res, View.OnClickListener listener) {
            contentView.findViewById(res).setOnClickListener(listener);
            return this;
        }

        /**
         * A dimension left at default becomes the content's measured size, taken with
         * measure(0,0), i.e. unspecified specs; otherwise a MAX dimension becomes the display size
         * in pixels. For example windowWidth(WIDTH_MAX) with windowHeight(600) on a
         * 1080-pixel-wide display gives 1080 by 600.
         */
        public SimpleDialog build() {
            if (wHeight == Integer.MIN_VALUE || wWidth == Integer.MIN_VALUE) {
                //如果有默认值，按照这个默认值来做显示。
                contentView.measure(0,0);
                if (wHeight == Integer.MIN_VALUE) {
                    wHeight = contentView.getMeasuredHeight();
                }

                if (wWidth == Integer.MIN_VALUE) {
                    wWidth = contentView.getMeasuredWidth();
                }
            } else if (wHeight == Integer.MAX_VALUE || wWidth == Integer.MAX_VALUE) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                if (wWidth == Integer.MAX_VALUE) {
                    wWidth = display.getWidth();
                }
                if (wHeight == Integer.MAX_VALUE) {
                    wHeight = display.getHeight();
                }
            }

            if(resStyle!=-1)
                return new SimpleDialog(this,resStyle);
            return new SimpleDialog(this);
        }


    }


}
