/*
 * Keeps the amount text of the transaction-complete layout in step with a transaction view model.
 * It unwraps the view model's LiveData of ViewState into a data object whose total and currency go
 * to the amount view, the only view executeBindings updates. setViewModel and the change callbacks
 * set bits in mDirtyFlags and request a rebind. executeBindings takes and clears those bits under
 * the lock, and when any bit in 0x7b is set it re-reads the chain and renews both observer
 * registrations. The error variable is stored and returned but starts no rebind.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

/**
 * Bindings array slots: 0 is the root ConstraintLayout, 1 the amount TextView, and 2 to 5 the
 * guideline, success animation, title and done button found by id.
 */
public class FragmentTransactionCompleteBindingHdpiImpl extends FragmentTransactionCompleteBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 2 to 5 must match the indexes cast in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline, 2);
        sViewsWithIds.put(R.id.success_animation, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.done_button, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentTransactionCompleteBindingHdpiImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots cover indexes 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionCompleteBindingHdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 matches observed slots 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) null
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Only the amount and the root carry tags from mapBindings; the views found by id are left
        // alone.
        this.amount.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 lies in the 0x7b mask, so the first pass reads the model chain and sets the
                // amount.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True until executeBindings consumes the pending bits.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any other id returns false and leaves the state unchanged.
        boolean variableSet = true;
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

    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is within 0x7b, so a new view model makes the next pass re-read the chain and
            // move both registrations.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        // Only stores the reference: no dirty bit, no notifyPropertyChanged and no rebind request,
        // so this call changes nothing on screen.
        this.mError = Error;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the LiveData, 1 the data object and 2 the error object; any other slot reports
        // no change.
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
        // A new LiveData value arrives as BR._all and sets 0x1.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding ViewModelTransactionData, int fieldId) {
        // BR._all sets 0x2, totalInCents sets 0x10 and currency sets 0x20; all three lie in 0x7b
        // and so refresh the amount.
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
    /**
     * Sets 0x4, which 0x7b excludes, so this bit alone leaves the amount unchanged.
     */
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit map: 0x1 LiveData, 0x2 data object, 0x4 error, 0x8 view model, 0x10 totalInCents, 0x20
     * currency, 0x40 full invalidate; 0x7b is every bit except 0x4.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock keeps bits set by a setter during this pass
        // for the next bind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Long transactionTotalInCents = null;
        com.melvavik.ono.common.modules.transaction.enums.OnoCurrency transactionCurrency = null;
        com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> viewModelTransaction = null;
        com.melvavik.payments.sdk.presentation.ViewState viewModelTransactionGetValue = null;
        com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding viewModelTransactionData = null;

        // Walks from view model to LiveData to ViewState to data; a null at any step leaves the
        // later values null.
        if ((dirtyFlags & 0x7bL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.transaction
                        viewModelTransaction = viewModel.getTransaction();
                    }
                    // Registering null clears slot 0, and a different LiveData moves the observer
                    // to it.
                    updateLiveDataRegistration(0, viewModelTransaction);

                        if (viewModelTransaction != null) {
                            // read viewModel.transaction.getValue()
                            viewModelTransactionGetValue = viewModelTransaction.getValue();
                        }

                        if (viewModelTransactionGetValue != null) {
                            // read viewModel.transaction.getValue().Data
                            viewModelTransactionData = ((com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding) viewModelTransactionGetValue.getData());
                        }
                    // Observes the data object in slot 1 so that its property notifications reach
                    // onChangeViewModelTransactionData.
                    updateRegistration(1, viewModelTransactionData);

                            // Read without a narrower mask, because the amount is the only view
                            // bound here.
                            if (viewModelTransactionData != null) {
                                // read viewModel.transaction.getValue().Data.TotalInCents
                                transactionTotalInCents = viewModelTransactionData.getTotalInCents();
                                // read viewModel.transaction.getValue().Data.Currency
                                transactionCurrency = viewModelTransactionData.getCurrency();
                            }
        }
        // Uses the same mask as the read block, so the adapter always sees freshly read values or
        // nulls. For example, dirtyFlags 0x4 gives 0x4 & 0x7b = 0, so neither block runs.
        if ((dirtyFlags & 0x7bL) != 0) {

            com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding.setCurrencyAmount(this.amount, transactionTotalInCents, transactionCurrency);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
