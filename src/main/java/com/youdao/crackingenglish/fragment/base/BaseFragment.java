/*
 * A base Fragment that inflates layoutId(), calls initViews once the view exists, and disposes
 * registered Rx subscriptions when the view is destroyed.
 */
package com.youdao.crackingenglish.fragment.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment {
    private CompositeDisposable autoDisposable = new CompositeDisposable();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes every added Disposable but leaves the container usable, so subscriptions
        // added after the view is created again are still tracked.
        autoDisposable.clear();
    }

    /**
     * A Disposable added after onDestroyView stays until the next onDestroyView.
     */
    public void addAutoDispose(Disposable disposable) {
        autoDisposable.add(disposable);
    }

    public abstract int layoutId();

    public abstract void initViews();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs only after the view has been created and attached to the fragment.
        initViews();
    }

    public boolean onBackPressed() {
        // The base implementation always returns false, and subclasses can override it.
        return false;
    }
}
