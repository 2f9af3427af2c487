/*
 * Lets the large-screen variant of the troubleshooting layout reuse the default binding unchanged:
 * the constructor only forwards, so slot mapping, the view model and rebinding all come from
 * FragmentBluetoothTroubleshootingBindingImpl.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds layout-sw600dp/fragment_bluetooth_troubleshooting, whose views sit in the same slots as in
 * layout/fragment_bluetooth_troubleshooting, so the binding of that variant serves it.
 */
public class FragmentBluetoothTroubleshootingBindingSw600dpImpl extends FragmentBluetoothTroubleshootingBindingImpl {

    public FragmentBluetoothTroubleshootingBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
