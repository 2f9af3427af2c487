/*
 * Binds the tablet-width selection layout by reusing FragmentTerminalSelectionBindingImpl
 * unchanged.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-sw600dp/fragment_terminal_selection, whose views sit in the same slots as in
 * layout/fragment_terminal_selection, so the binding of that variant serves it.
 */
public class FragmentTerminalSelectionBindingSw600dpImpl extends FragmentTerminalSelectionBindingImpl {

    public FragmentTerminalSelectionBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The parent looks up title, recycler_view and terminal_select_button by id, so this
        // layout must keep them.
        super(bindingComponent, root);
    }
}
