/*
 * Binds the receipt screen layout for the wider-screen variant. The constructor resolves the view
 * tree into seven slots, passes the views to FragmentReceiptBinding and schedules an initial
 * rebind. Only setIsValidInput marks a dirty bit, and executeBindings applies that value to
 * doneButton's enabled state after it takes and clears mDirtyFlags under the lock.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentReceiptBindingSw600dpImpl extends FragmentReceiptBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each id maps to a slot index. Slot 0 (the root) and slot 1 (a TextView) are absent here
        // but are read by the constructor, which is why mapBindings allocates 7 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.main_container, 2);
        sViewsWithIds.put(R.id.back_button, 3);
        sViewsWithIds.put(R.id.screen_title, 4);
        sViewsWithIds.put(R.id.receipt_container, 5);
        sViewsWithIds.put(R.id.receipt_container_view, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentReceiptBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentReceiptBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the count of observed local fields. onFieldChange handles that one field as
        // id 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.melvavik.payments.sdk.screens.receipt.views.ReceiptContainerView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , null
            );
        this.doneButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last, so every view field is set before the first binding pass reads them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces whatever bits were pending with 0x40, the bit that forces
                // executeBindings to apply the button state.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any unrecognised id leaves variableSet false, and the caller receives that as the
        // result.
        boolean variableSet = true;
        if (BR.isRefund == variableId) {
            setIsRefund((java.lang.Boolean) variable);
        }
        else if (BR.fromError == variableId) {
            setFromError((java.lang.Boolean) variable);
        }
        else if (BR.isValidInput == variableId) {
            setIsValidInput((java.lang.Boolean) variable);
        }
        else if (BR.amountString == variableId) {
            setAmountString((java.lang.String) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel) variable);
        }
        else if (BR.error == variableId) {
            setError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsRefund(@Nullable java.lang.Boolean IsRefund) {
        // The value is kept but no dirty bit is raised and executeBindings does not read it. The
        // same applies to setFromError, setAmountString, setViewModel and setError.
        this.mIsRefund = IsRefund;
    }
    @Override
    public void setFromError(@Nullable java.lang.Boolean FromError) {
        this.mFromError = FromError;
    }
    @Override
    public void setIsValidInput(@Nullable java.lang.Boolean IsValidInput) {
        // Marks bit 0x8 under the lock, notifies isValidInput listeners, then requests a rebind so
        // the next pass updates doneButton.
        this.mIsValidInput = IsValidInput;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isValidInput);
        super.requestRebind();
    }
    @Override
    public void setAmountString(@Nullable java.lang.String AmountString) {
        this.mAmountString = AmountString;
    }
    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }
    @Override
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        this.mError = Error;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        switch (fieldId) {
            // A BR._all change to the error object sets bit 0x1. Other field ids report no change.
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The read and reset happen under one lock, so a setter running at the same time
            // either lands in this pass or leaves its bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isValidInput = mIsValidInput;

        boolean isValidInputGetValue = false;

        // The test succeeds when bit 0x40 (initial or full refresh) or bit 0x8 (isValidInput
        // changed) is set. Bit 0x1 by itself does not pass it.
        if ((dirtyFlags & 0x48L) != 0) {



                // read isValidInput.getValue()
                isValidInputGetValue = androidx.databinding.ViewDataBinding.safeUnbox(isValidInput);
        }
        // Example: setIsValidInput(true) leaves flags at 0x8, the mask test passes, safeUnbox
        // yields true and doneButton is enabled.
        if ((dirtyFlags & 0x48L) != 0) {

            this.doneButton.setEnabled(isValidInputGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
