/*
 * Adds no state or behaviour: the constructor only forwards, so an id added to either layout file
 * must go in the other too, or the shared five-slot mapping no longer fits.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-sw600dp/fragment_transaction_warning, whose views sit in the same slots as in
 * layout/fragment_transaction_warning, so the binding of that variant serves it.
 */
public class FragmentTransactionWarningBindingSw600dpImpl extends FragmentTransactionWarningBindingImpl {

    public FragmentTransactionWarningBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
