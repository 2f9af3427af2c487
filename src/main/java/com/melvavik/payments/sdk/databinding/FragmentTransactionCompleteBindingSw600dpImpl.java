/*
 * Binds the transaction-complete screen's views to a TransactionViewModel for the sw600dp layout
 * variant, which maps a guideline where the other variant maps a container. Only the amount text
 * is kept live. Setters and observer callbacks OR bits into a shared dirty mask under a lock.
 * executeBindings takes and clears that mask, re-reads the view model's transaction LiveData and
 * its data, re-registers observers on both, and sends the total and currency to
 * TransactionViewBinding.setCurrencyAmount. The error variable is kept but refreshes nothing.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentTransactionCompleteBindingSw600dpImpl extends FragmentTransactionCompleteBinding  {

    /**
     * sIncludes is null because this layout declares no included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id gets a fixed slot in the bindings array: the guideline takes slot 2 here.
        // Slot 0 is the root and slot 1 (amount) is not listed in this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline, 2);
        sViewsWithIds.put(R.id.success_animation, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.done_button, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentTransactionCompleteBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots are mapped, covering slots 0 through 5, before the private constructor assigns
        // them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionCompleteBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable local fields (LiveData, its data, error) match the three onFieldChange
        // cases. This variant passes null where the other variant passes its container, and passes
        // bindings[2] as the guideline.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[1]
            , null
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Tags on amount and the root view are cleared once mapping has found them. setRootTag
        // then attaches this binding to the root.
        this.amount.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called after every view field is set, so the first rebind can safely touch amount.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x40 outright. That bit passes the 0x7b check (0x40 & 0x7b = 0x40), so
                // the next executeBindings re-reads the full chain.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work for any non-zero mask, the error bit 0x4 included.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns true only for viewModel and error. Any other id leaves state unchanged and
        // returns false.
        if (BR.viewModel == variableId) {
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

    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 records the new view model. requestRebind defers the actual view update to
            // executeBindings.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        // Only the reference is stored. No dirty bit is set and no rebind is requested.
        this.mError = Error;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 to 2 match the numbers used with updateLiveDataRegistration and
        // updateRegistration. A true result means the change needs a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTransaction((androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>>) object, fieldId);
            case 1 :
                return onChangeViewModelTransactionData((com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding) object, fieldId);
            case 2 :
                return onChangeError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTransaction(androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> ViewModelTransaction, int fieldId) {
        // Whole-object changes of the LiveData set 0x1. Other ids are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding ViewModelTransactionData, int fieldId) {
        // Separate bits track a whole-object change (0x2), totalInCents (0x10) and currency
        // (0x20). Each of these bits passes the 0x7b mask. Unknown property ids return false and
        // cause no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.totalInCents) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.currency) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        // The error bit 0x4 is masked out by 0x7b, so an error change by itself leaves the amount
        // untouched.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the mask in the same lock lets concurrent changes queue new
            // bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel viewModel = mViewModel;
        java.lang.Long viewModelTransactionDataTotalInCents = null;
        com.melvavik.ono.common.modules.transaction.enums.OnoCurrency viewModelTransactionDataCurrency = null;
        androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> viewModelTransaction = null;
        // 0x7b = 0b1111011, so every bit except 0x4 triggers the re-read. A totalInCents change
        // (0x10) gives 0x10 & 0x7b = 0x10.
        if ((dirtyFlags & 0x7bL) != 0) {

                // read viewModel.transaction
                viewModelTransaction = (viewModel != null) ? viewModel.getTransaction() : null;
                // The LiveData observer is moved to the current transaction each pass. A null view
                // model passes null.
                updateLiveDataRegistration(0, viewModelTransaction);

                // read viewModel.transaction.getValue()
                com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding> viewModelTransactionGetValue = (viewModelTransaction != null) ? viewModelTransaction.getValue() : null;

                // read viewModel.transaction.getValue().getData()
                com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding viewModelTransactionGetValueData = (viewModelTransactionGetValue != null) ? viewModelTransactionGetValue.getData() : null;
                // Registering the current data object makes its totalInCents and currency
                // notifications arrive on slot 1.
                updateRegistration(1, viewModelTransactionGetValueData);

                // With no data, both values remain null, and setCurrencyAmount is still called
                // with them.
                if (viewModelTransactionGetValueData != null) {
                    // read viewModel.transaction.getValue().getData().getCurrency()
                    viewModelTransactionDataCurrency = viewModelTransactionGetValueData.getCurrency();
                    // read viewModel.transaction.getValue().getData().getTotalInCents()
                    viewModelTransactionDataTotalInCents = viewModelTransactionGetValueData.getTotalInCents();
                }
        }
        if ((dirtyFlags & 0x7bL) != 0) {

            // Total and currency are always applied together, whatever bit triggered the pass.
            com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding.setCurrencyAmount(this.amount, viewModelTransactionDataTotalInCents, viewModelTransactionDataCurrency);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.transaction
        flag 1 (0x2L): viewModel.transaction.data
        flag 2 (0x4L): error
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): viewModel.transaction.data.totalInCents
        flag 5 (0x20L): viewModel.transaction.data.currency
        flag 6 (0x40L): null
    flag mapping end*/
}
