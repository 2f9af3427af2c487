/*
 * Serves the sw600dp layout through the parent's mapping and adds no fields, flags or methods.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-sw600dp/fragment_transaction_retry_auth, whose views sit in the same slots as in
 * layout/fragment_transaction_retry_auth, so the binding of that variant serves it.
 */
public class FragmentTransactionRetryAuthBindingSw600dpImpl extends FragmentTransactionRetryAuthBindingImpl {

    /**
     * Delegates entirely to the parent constructor, so that class's slot indices must fit this
     * layout as well.
     */
    public FragmentTransactionRetryAuthBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
