/*
 * Serves the sw600dp layout through the mdpi binding and adds no fields, flags or methods.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-sw600dp/fragment_transaction_signature, whose views sit in the same slots as in
 * layout-mdpi/fragment_transaction_signature, so the binding of that variant serves it.
 */
public class FragmentTransactionSignatureBindingSw600dpImpl extends FragmentTransactionSignatureBindingMdpiImpl {

    /**
     * Delegates to the mdpi constructor, so that class's five-slot table must match this layout
     * too.
     */
    public FragmentTransactionSignatureBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
