/*
 * Serves layout-sw600dp/fragment_login by forwarding to FragmentLoginBindingImpl, so that variant
 * gets the same slots, view model handling and disabling of inputs during loading.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-sw600dp/fragment_login, whose views sit in the same slots as in
 * layout/fragment_login, so the binding of that variant serves it.
 */
public class FragmentLoginBindingSw600dpImpl extends FragmentLoginBindingImpl {

    public FragmentLoginBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
