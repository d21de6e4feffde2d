/*
 * Replaces BaseFragment's plain inflation with data binding, inflating getLayoutId() and keeping
 * the resulting binding for subclasses.
 */
package com.youdao.crackingenglish.fragment.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseBindingFragment<T extends ViewDataBinding> extends BaseFragment {

    protected T binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        // Because this override does not call BaseFragment.onCreateView, layoutId() is not used
        // for inflation. attachToParent is false because the fragment system adds the returned
        // root to the container itself.
        this.binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        return binding.getRoot();
    }

    @LayoutRes
    protected abstract int getLayoutId();
}
