/*
 * Adds no fields, flags or overrides, so all of its behaviour comes from
 * FragmentTransactionProcessingBindingImpl.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-sw600dp/fragment_transaction_processing, whose views sit in the same slots as in
 * layout/fragment_transaction_processing, so the binding of that variant serves it.
 */
public class FragmentTransactionProcessingBindingSw600dpImpl extends FragmentTransactionProcessingBindingImpl {

    /**
     * Passes both arguments straight to the parent constructor, so any change to that class's slot
     * numbering must also match the sw600dp layout.
     */
    public FragmentTransactionProcessingBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
