/*
 * Binds the transaction-complete screen's views to a TransactionViewModel for the layout variant
 * that maps a container view, and keeps only the amount text live. A 64-bit dirty mask records
 * what changed. setViewModel, invalidateAll and the field-change callbacks set bits under a lock.
 * executeBindings takes and clears the mask, walks the view model's transaction LiveData down to
 * its current data, re-registers observers on both, and passes the total and currency to
 * TransactionViewBinding.setCurrencyAmount. The error variable is stored but drives no view
 * update.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentTransactionCompleteBindingMdpiImpl extends FragmentTransactionCompleteBinding  {

    /**
     * No included layouts are declared, so sIncludes stays null and mapBindings resolves only
     * plain views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the six-element bindings array. Slot 0 is the root, and
        // slot 1 (amount) has no entry in this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.success_animation, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.done_button, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentTransactionCompleteBindingMdpiImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of six views before the private constructor casts them into
        // place. The size must cover the highest slot used, which is 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionCompleteBindingMdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable local fields, matching the three cases of
        // onFieldChange: 0 is the transaction LiveData, 1 is its data object and 2 is the error.
        // In this variant slot 2 is the container, and the null argument sits where the sw600dp
        // variant passes its guideline.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[5]
            , null
            , (com.airbnb.lottie.LottieAnimationView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Clearing the tags on amount and the root view happens after mapping, once the views are
        // found. setRootTag then records this binding on the root.
        this.amount.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // invalidateAll runs last so that the first executeBindings finds every view field already
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the mask rather than OR-ing into it. Bit 0x40 alone passes the 0x7b
                // test in executeBindings (0x40 & 0x7b = 0x40), which forces a full re-read of the
                // amount.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the error bit 0x4, even though
            // executeBindings does no work for it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatches on the BR id. A value of the wrong type for a matching id fails the cast with
        // ClassCastException. An unknown id leaves the binding untouched and returns false.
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
            // Bit 0x8 marks the view model as replaced. notifyPropertyChanged informs listeners on
            // this binding, and requestRebind schedules executeBindings instead of running it at
            // once.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        // Only stores the reference. No bit is set, no rebind is requested, and executeBindings
        // reads no error value, so no view changes.
        this.mError = Error;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration or updateRegistration.
        // Returning true signals that a rebind is needed; an unknown slot returns false.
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
        // Only a whole-object change (BR._all) counts here, setting 0x1. Any other field id
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding ViewModelTransactionData, int fieldId) {
        // The data object may report a whole change (0x2) or a single property: totalInCents sets
        // 0x10 and currency sets 0x20. All three bits lie inside the 0x7b mask, so each one
        // refreshes the amount. Any other property id is ignored.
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
        // Sets 0x4 on a whole-object error change. 0x4 is the only bit outside the 0x7b mask, so
        // this alone never refreshes the amount.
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
            // The mask is read and zeroed inside the lock. A change that arrives while bindings
            // run then sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel viewModel = mViewModel;
        java.lang.Long viewModelTransactionDataTotalInCents = null;
        com.melvavik.ono.common.modules.transaction.enums.OnoCurrency viewModelTransactionDataCurrency = null;
        androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> viewModelTransaction = null;
        // 0x7b covers bits 0, 1, 3, 4, 5 and 6, which is everything but the error bit. For
        // example, a currency change gives 0x20 & 0x7b = 0x20, so the whole chain is re-read.
        if ((dirtyFlags & 0x7bL) != 0) {

                // read viewModel.transaction
                viewModelTransaction = (viewModel != null) ? viewModel.getTransaction() : null;
                // Points slot 0 at the current LiveData, so the observer follows a replaced view
                // model or transaction. A null view model passes null here.
                updateLiveDataRegistration(0, viewModelTransaction);

                // read viewModel.transaction.getValue()
                com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding> viewModelTransactionGetValue = (viewModelTransaction != null) ? viewModelTransaction.getValue() : null;

                // read viewModel.transaction.getValue().getData()
                com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding viewModelTransactionGetValueData = (viewModelTransactionGetValue != null) ? viewModelTransactionGetValue.getData() : null;
                // Slot 1 follows whichever data object the LiveData holds right now, so later
                // totalInCents or currency changes on it reach onChangeViewModelTransactionData.
                updateRegistration(1, viewModelTransactionGetValueData);

                // If any link in the chain is null, the total and currency both stay null, and
                // setCurrencyAmount receives two nulls.
                if (viewModelTransactionGetValueData != null) {
                    // read viewModel.transaction.getValue().getData().getCurrency()
                    viewModelTransactionDataCurrency = viewModelTransactionGetValueData.getCurrency();
                    // read viewModel.transaction.getValue().getData().getTotalInCents()
                    viewModelTransactionDataTotalInCents = viewModelTransactionGetValueData.getTotalInCents();
                }
        }
        if ((dirtyFlags & 0x7bL) != 0) {

            // The amount is set as a whole, so even a currency-only change passes both the total
            // and the currency.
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
