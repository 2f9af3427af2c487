package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

/**
 * Binds the processing screen. Only the amount view has an expression, and it is fed by the
 * transaction's total, currency and progress.
 */
public class FragmentTransactionProcessingBindingSw600dpImpl extends FragmentTransactionProcessingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Indices 2 to 6 are found by id, while 0 (the root) and 1 (the amount) are found by their
        // tags. The count of 7 passed below must stay above the highest index.
        sViewsWithIds.put(R.id.cancel_button, 2);
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.progressBar, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.warning, 6);
    }

    public FragmentTransactionProcessingBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionProcessingBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are two observed slots: 0 is the transaction LiveData and 1 is its current data.
        // description, imageCentreGuideline, loader and mainContainer are passed null, so those
        // fields are null in this class.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , null
            , null
            , null
            , null
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        // Only these two views carry binding tags, because the rest were matched by id.
        this.amount.setTag(null);
        this.constraintLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x40 lies inside mask 0x7f, so this one bit forces the full pass.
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
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only the reference is stored. Bit 0x4 makes the next pass fetch the view model's transaction
     * LiveData again.
     */
    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTransaction((androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>>) object, fieldId);
            case 1 :
                return onChangeViewModelTransactionData((com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTransaction(androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> ViewModelTransaction, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * progress sets 0x8, totalInCents sets 0x10 and currency sets 0x20. Every bit falls in mask
     * 0x7f, so each one rereads everything, and other properties are ignored.
     */
    private boolean onChangeViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding ViewModelTransactionData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.progress) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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

    @Override
    protected void executeBindings() {
        // Flags are read and cleared under the lock, so a change made during the pass schedules
        // another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvavik.ono.common.modules.transaction.enums.TransactionState transactionProgress = null;
        com.melvavik.ono.common.modules.transaction.enums.OnoCurrency transactionCurrency = null;
        java.lang.Long transactionTotalInCents = null;
        androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> viewModelTransaction = null;
        com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel viewModel = mViewModel;
        com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding> viewModelTransactionGetValue = null;
        com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding transactionData = null;

        if ((dirtyFlags & 0x7fL) != 0) {



                if (viewModel != null) {
                    // read ViewModel.transaction
                    viewModelTransaction = viewModel.getTransaction();
                }
                // Registering even when null keeps slot 0 on the current view model's LiveData,
                // which may be none.
                updateLiveDataRegistration(0, viewModelTransaction);


                if (viewModelTransaction != null) {
                    // read ViewModel.transaction.getValue()
                    viewModelTransactionGetValue = viewModelTransaction.getValue();
                    // read ViewModel.transaction.getValue().getData()
                    transactionData = (viewModelTransactionGetValue != null ? viewModelTransactionGetValue.getData() : null);
                }
                // Slot 1 follows the data of the latest ViewState. With no data, total, currency
                // and progress all stay null.
                updateRegistration(1, transactionData);


                if (transactionData != null) {
                    // read ViewModel.transaction.getValue().getData().getCurrency()
                    transactionCurrency = transactionData.getCurrency();
                    // read ViewModel.transaction.getValue().getData().getTotalInCents()
                    transactionTotalInCents = transactionData.getTotalInCents();
                    // read ViewModel.transaction.getValue().getData().getProgress()
                    transactionProgress = transactionData.getProgress();
                }
        }
        if ((dirtyFlags & 0x7fL) != 0) {

            com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding.setCurrencyAmountProgress(this.amount, transactionTotalInCents, transactionCurrency, transactionProgress);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
