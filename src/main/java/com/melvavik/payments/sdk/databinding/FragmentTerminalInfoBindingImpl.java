/*
 * Supplies the default-width info binding as an empty subclass of
 * FragmentTerminalInfoBindingSw600dpImpl, so all view mapping and binding come from that class.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout/fragment_terminal_info, whose views sit in the same slots as in
 * layout-sw600dp/fragment_terminal_info, so the binding of that variant serves it.
 */
public class FragmentTerminalInfoBindingImpl extends FragmentTerminalInfoBindingSw600dpImpl {

    public FragmentTerminalInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Forwards both arguments unchanged, leaving all the work to the parent.
        super(bindingComponent, root);
    }
}
