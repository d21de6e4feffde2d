/*
 * Concrete binding for activity_login that maps the layout's views to the fields and drives the
 * clickable state of the five loginX views from enableLogin. A setter or invalidateAll marks dirty
 * bits and requests a rebind. executeBindings later takes and clears those bits under the object's
 * lock, then applies the flag with null treated as true. Bit 0x1 means the flag changed and 0x2
 * means a full invalidate; 0x4 and 0x8 only record which branch of the null check ran.
 */
package com.youdao.crackingenglish.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.crackingenglish.BR;
import com.youdao.crackingenglish.R;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array for the views found by id, slots 6 to 15.
        // Slot 0 is the root and slots 1 to 5 are the login views whose tags are cleared below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_container, 6);
        sViewsWithIds.put(R.id.app_logo, 7);
        sViewsWithIds.put(R.id.app_name, 8);
        sViewsWithIds.put(R.id.phone_num, 9);
        sViewsWithIds.put(R.id.phone_auth_code, 10);
        sViewsWithIds.put(R.id.get_phone_auth_code, 11);
        sViewsWithIds.put(R.id.policy_container, 12);
        sViewsWithIds.put(R.id.agree, 13);
        sViewsWithIds.put(R.id.disclaimer_and_privacy_policy, 14);
        sViewsWithIds.put(R.id.third_party_login_container, 15);
    }

    @NonNull
    private final FrameLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the array size, covering slots 0 to 15.
        this(bindingComponent, root,
            mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed, which is why onFieldChange returns false.
        // Slots map as 5 email, 1 phone, 3 QQ, 2 WeChat and 4 Weibo.
        super(bindingComponent, root, 0
            , (CheckBox) bindings[13]
            , (ImageView) bindings[7]
            , (ImageView) bindings[8]
            , (TextView) bindings[14]
            , (TextView) bindings[11]
            , (ConstraintLayout) bindings[6]
            , (ImageView) bindings[5]
            , (TextView) bindings[1]
            , (ImageView) bindings[3]
            , (ImageView) bindings[2]
            , (ImageView) bindings[4]
            , (EditText) bindings[10]
            , (EditText) bindings[9]
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[15]
        );
        this.loginEmail.setTag(null);
        this.loginPhone.setTag(null);
        this.loginQq.setTag(null);
        this.loginWechat.setTag(null);
        this.loginWeibo.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets DataBindingUtil find this binding again from the root view.
        setRootTag(root);
        // Setting 0x2 makes the first executeBindings apply the flag even if it is never set, so
        // the views start clickable.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment replaces any pending bits with 0x2, which still matches the 0x3
            // mask.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id of the enableLogin variable
        if (BR.enableLogin == variableId) {
            // A non-Boolean value makes this cast throw, and other ids return false so the caller
            // knows the variable was not taken.
            setEnableLogin((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEnableLogin(@Nullable Boolean EnableLogin) {
        // The value is stored before bit 0x1 is set, and observers are told about BR.enableLogin
        // before the rebind is requested.
        this.mEnableLogin = EnableLogin;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.enableLogin);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a setter that runs meanwhile leaves fresh
            // bits for another pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean enableLogin = mEnableLogin;
        boolean enableLoginValueIsNullEnableLoginIsTrueJavaLangBooleanEnableLogin = false;
        boolean enableLoginValueIsNullEnableLogin = false;

        if ((dirtyFlags & 0x3L) != 0) {

                // read enableLogin == null
                enableLoginValueIsNullEnableLogin = enableLogin == null;
            if((dirtyFlags & 0x3L) != 0) {
                if(enableLoginValueIsNullEnableLogin) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read enableLogin == null ? true : enableLogin
                enableLoginValueIsNullEnableLoginIsTrueJavaLangBooleanEnableLogin = ((enableLoginValueIsNullEnableLogin) ? (true) : (enableLogin));
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // All five views get the same value, and no other view's state is changed here.
            this.loginEmail.setClickable(enableLoginValueIsNullEnableLoginIsTrueJavaLangBooleanEnableLogin);
            this.loginPhone.setClickable(enableLoginValueIsNullEnableLoginIsTrueJavaLangBooleanEnableLogin);
            this.loginQq.setClickable(enableLoginValueIsNullEnableLoginIsTrueJavaLangBooleanEnableLogin);
            this.loginWechat.setClickable(enableLoginValueIsNullEnableLoginIsTrueJavaLangBooleanEnableLogin);
            this.loginWeibo.setClickable(enableLoginValueIsNullEnableLoginIsTrueJavaLangBooleanEnableLogin);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
