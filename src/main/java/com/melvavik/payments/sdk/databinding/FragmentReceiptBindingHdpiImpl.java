/*
 * Binds fragment_receipt with no receiptContainer, leaving that field null, and with the done
 * button as the only view carrying a binding expression. Of the six variables, only
 * setIsValidInput sets a dirty bit and schedules a rebind; the other setters just store their
 * values. executeBindings copies and clears the dirty bits, then recomputes the button's enabled
 * state when bit 0x8 (isValidInput) or 0x40 (invalidate-all) is set.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentReceiptBindingHdpiImpl extends FragmentReceiptBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Listed views have no expressions; the done button in slot 1 is found by mapBindings
        // through its tag, and slot 0 is the root container.
        sViewsWithIds.put(R.id.top_bar, 2);
        sViewsWithIds.put(R.id.back_button, 3);
        sViewsWithIds.put(R.id.screen_title, 4);
        sViewsWithIds.put(R.id.receipt_container_view, 5);
    }

    public FragmentReceiptBindingHdpiImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentReceiptBindingHdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, so slots appear out of numeric order and
        // the receiptContainer argument is a literal null.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) null
            , (com.melvavik.payments.sdk.screens.receipt.views.ReceiptContainerView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            );
        // Clears the tags that mapBindings used to find the done button and the root container.
        this.doneButton.setTag(null);
        this.mainContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the invalidate-all bit, which the 0x48 mask in executeBindings includes,
                // so the first pass sets the button state.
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
        // Returns false for ids not declared in this layout, so callers can tell the variable was
        // not taken; each matching branch casts, so a value of the wrong type throws
        // ClassCastException.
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
        // Stored only; no bit is set and no rebind follows, as no expression in this binding reads
        // it.
        this.mIsRefund = IsRefund;
    }

    @Override
    public void setFromError(@Nullable java.lang.Boolean FromError) {
        this.mFromError = FromError;
    }

    @Override
    public void setIsValidInput(@Nullable java.lang.Boolean IsValidInput) {
        // The value is stored before bit 0x8 is set and the rebind requested, so the pass that
        // follows reads the new value.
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
    /**
     * Marks bit 0x1 only for a whole-object change and ignores other property ids; 0x1 lies
     * outside the 0x48 mask, so such a change leaves the done button as it is.
     */
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isValidInput = mIsValidInput;
        boolean isValidInputBoolean = false;

        if ((dirtyFlags & 0x48L) != 0) {

                    // read safeUnbox(isValidInput)
                    isValidInputBoolean = androidx.databinding.ViewDataBinding.safeUnbox(isValidInput);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            this.doneButton.setEnabled(isValidInputBoolean);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
