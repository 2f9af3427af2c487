/*
 * Serves the sw600dp layout through FragmentTerminalUpdateBindingImpl and adds no fields, flags or
 * methods.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-sw600dp/fragment_terminal_update, whose views sit in the same slots as in
 * layout/fragment_terminal_update, so the binding of that variant serves it.
 */
public class FragmentTerminalUpdateBindingSw600dpImpl extends FragmentTerminalUpdateBindingImpl {

    /**
     * Delegates to the parent constructor, so that class's three-slot table must fit this layout
     * too.
     */
    public FragmentTerminalUpdateBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
