/*
 * Binds the tablet-width tip layout by reusing FragmentTerminalTipBindingImpl unchanged.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-sw600dp/fragment_terminal_tip, whose views sit in the same slots as in
 * layout/fragment_terminal_tip, so the binding of that variant serves it.
 */
public class FragmentTerminalTipBindingSw600dpImpl extends FragmentTerminalTipBindingImpl {

    public FragmentTerminalTipBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The parent expects the picture under a binding tag and the title by id, so this layout
        // must keep both.
        super(bindingComponent, root);
    }
}
