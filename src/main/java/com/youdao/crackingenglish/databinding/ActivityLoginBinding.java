/*
 * Abstract binding for the activity_login layout. It holds final references to fifteen of the
 * layout's views and the bindable enableLogin flag, and offers inflate and bind factories. All
 * factories go through DataBindingUtil, which picks the concrete binding class registered for the
 * layout. How the flag reaches the views is left to that subclass.
 */
package com.youdao.crackingenglish.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.crackingenglish.R;

public abstract class ActivityLoginBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox agree;
    @NonNull
    public final ImageView appLogo;
    @NonNull
    public final ImageView appName;
    @NonNull
    public final TextView disclaimerAndPrivacyPolicy;
    @NonNull
    public final TextView getPhoneAuthCode;
    @NonNull
    public final ConstraintLayout headerContainer;
    @NonNull
    public final ImageView loginEmail;
    @NonNull
    public final TextView loginPhone;
    @NonNull
    public final ImageView loginQq;
    @NonNull
    public final ImageView loginWechat;
    @NonNull
    public final ImageView loginWeibo;
    @NonNull
    public final EditText phoneAuthCode;
    @NonNull
    public final EditText phoneNum;
    @NonNull
    public final LinearLayout policyContainer;
    @NonNull
    public final LinearLayout thirdPartyLoginContainer;
    /**
     * Stays null until a subclass's setEnableLogin stores a value, and getEnableLogin returns
     * whatever is stored here.
     */
    @Bindable
    protected Boolean mEnableLogin;

    /**
     * localFieldCount tells ViewDataBinding how many observable fields to track. Each view
     * argument is kept as-is in the field of the same name.
     */
    protected ActivityLoginBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , CheckBox agree
        , ImageView appLogo
        , ImageView appName
        , TextView disclaimerAndPrivacyPolicy
        , TextView getPhoneAuthCode
        , ConstraintLayout headerContainer
        , ImageView loginEmail
        , TextView loginPhone
        , ImageView loginQq
        , ImageView loginWechat
        , ImageView loginWeibo
        , EditText phoneAuthCode
        , EditText phoneNum
        , LinearLayout policyContainer
        , LinearLayout thirdPartyLoginContainer
    ) {
        super(bindingComponent, root, localFieldCount);
        this.agree = agree;
        this.appLogo = appLogo;
        this.appName = appName;
        this.disclaimerAndPrivacyPolicy = disclaimerAndPrivacyPolicy;
        this.getPhoneAuthCode = getPhoneAuthCode;
        this.headerContainer = headerContainer;
        this.loginEmail = loginEmail;
        this.loginPhone = loginPhone;
        this.loginQq = loginQq;
        this.loginWechat = loginWechat;
        this.loginWeibo = loginWeibo;
        this.phoneAuthCode = phoneAuthCode;
        this.phoneNum = phoneNum;
        this.policyContainer = policyContainer;
        this.thirdPartyLoginContainer = thirdPartyLoginContainer;
    }

    /**
     * Implementations store the value in mEnableLogin and schedule a rebind.
     */
    public abstract void setEnableLogin(@Nullable Boolean enableLogin);

    @Nullable
    public Boolean getEnableLogin() {
        return mEnableLogin;
    }

    /**
     * The parent only supplies layout parameters unless attachToRoot is true, in which case the
     * new view is also added to it.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater
        , @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater
        , @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only because DataBindingUtil returns the binding class registered for
        // R.layout.activity_login.
        return (ActivityLoginBinding) DataBindingUtil.inflate(inflater, R.layout.activity_login, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater
        , @Nullable DataBindingComponent bindingComponent) {
        // With no parent and no attaching, the root view gets no layout parameters from a
        // container.
        return (ActivityLoginBinding) DataBindingUtil.inflate(inflater, R.layout.activity_login, null, false, bindingComponent);
    }

    /**
     * For a view that was already inflated from activity_login, using the default component.
     */
    public static ActivityLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityLoginBinding bind(@NonNull View view
        , @Nullable DataBindingComponent bindingComponent) {
        // Wraps an existing view instead of inflating a new one; the view must come from this
        // layout for the cast to hold.
        return (ActivityLoginBinding)bind(bindingComponent, view, R.layout.activity_login);
    }
}
