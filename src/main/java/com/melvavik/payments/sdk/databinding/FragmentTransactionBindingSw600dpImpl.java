/*
 * Binds a transaction screen layout to two view models. It reads the transaction view model's
 * LiveData of ViewState and unwraps its data object, then puts the total, currency and user
 * description into the amount and title views. It combines the terminal view model's terminal type
 * with the same data object to pick the terminal image. Setters and change callbacks only set bits
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock, re-reads the model chain, renews the observer registrations and refreshes just the views
 * whose masks those bits hit.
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
 * Bindings array slots: 0 is the root ConstraintLayout, 1 the amount TextView, 2 the title
 * TextView, 3 the terminal image, and 4 to 8 the id-only views listed in sViewsWithIds.
 */
public class FragmentTransactionBindingSw600dpImpl extends FragmentTransactionBinding {

    /**
     * Null because the layout has no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives views that have ids but no binding expressions fixed slots in the bindings array;
        // the numbers 4 to 8 must match the indexes cast in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_container, 4);
        sViewsWithIds.put(R.id.amount_guideline, 5);
        sViewsWithIds.put(R.id.payment_info_guideline, 6);
        sViewsWithIds.put(R.id.image_top_guideline, 7);
        sViewsWithIds.put(R.id.image_bottom_guideline, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentTransactionBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count 9 is one more than the highest index used (8); mapBindings walks the view
        // tree from root and fills the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local fields, matching slots 0, 1 and 2 dispatched in
        // onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags that mapBindings used to find each bound view; setRootTag then attaches
        // this binding to the root instead.
        this.amount.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.terminalImage.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Queues a first full bind so the views show model values even before any setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, replacing the all-ones start value; bit 0x100 alone is enough
        // because it lies in every mask that executeBindings tests.
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit has not yet been consumed by executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown variable id returns false and changes nothing.
        boolean variableSet = true;
        if (BR.terminalViewModel == variableId) {
            setTerminalViewModel((com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel) variable);
        }
        else if (BR.transactionViewModel == variableId) {
            setTransactionViewModel((com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTerminalViewModel(@Nullable com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel TerminalViewModel) {
        this.mTerminalViewModel = TerminalViewModel;
        synchronized(this) {
            // Bit 0x8 is in the image mask 0x11f but not in the amount or title masks. Because it
            // also lies in 0x1ff, the next pass re-reads the whole transaction chain.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.terminalViewModel);
        super.requestRebind();
    }
    @Override
    public void setTransactionViewModel(@Nullable com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel TransactionViewModel) {
        this.mTransactionViewModel = TransactionViewModel;
        synchronized(this) {
            // Bit 0x10 is in all three view masks, because the amount, image and title all come
            // from this view model.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.transactionViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to the registration calls in executeBindings: 0 is the
        // LiveData, 1 the data object seen as TransactionBinding, 2 the same object as
        // ATransactionBinding. Any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeTransactionViewModelTransaction((androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>>) object, fieldId);
            case 1 :
                return onChangeTransactionBindingTransactionViewModelTransactionData((com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding) object, fieldId);
            case 2 :
                return onChangeTransactionViewModelTransactionData((com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTransactionViewModelTransaction(androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> TransactionViewModelTransaction, int fieldId) {
        // A new LiveData value arrives as BR._all and sets bit 0x1, which every view mask
        // includes.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTransactionBindingTransactionViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding TransactionBindingTransactionViewModelTransactionData, int fieldId) {
        // Only whole-object changes count in this slot; they set 0x2, which appears only in the
        // image mask 0x11f.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Property-level changes set narrower bits so that only the dependent view rebinds.
     * totalInCents (0x20) and currency (0x40) hit only the amount mask 0x175, and userDescription
     * (0x80) hits only the title mask 0x195. BR._all sets 0x4, which is in all three masks.
     */
    private boolean onChangeTransactionViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding TransactionViewModelTransactionData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.totalInCents) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.currency) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.userDescription) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit map: 0x1 LiveData, 0x2 data as TransactionBinding, 0x4 data as a whole, 0x8 terminal
     * view model, 0x10 transaction view model, 0x20 totalInCents, 0x40 currency, 0x80
     * userDescription, 0x100 full invalidate.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means bits set by a setter during this pass
        // survive for the next bind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Long transactionTotalInCents = null;
        com.melvavik.ono.common.modules.transaction.enums.OnoCurrency transactionCurrency = null;
        java.lang.String transactionUserDescription = null;
        com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel transactionViewModel = mTransactionViewModel;
        com.melvavik.payments.sdk.screens.terminal.data.TerminalType terminalViewModelTerminalType = null;
        com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel terminalViewModel = mTerminalViewModel;
        androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> transactionViewModelTransaction = null;
        com.melvavik.payments.sdk.presentation.ViewState transactionViewModelTransactionGetValue = null;
        com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding transactionViewModelTransactionData = null;
        com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding transactionBindingTransactionViewModelTransactionData = null;

        // 0x1ff covers every bit, so any pending change re-reads the chain from view model to
        // LiveData to ViewState to data. A null at any step leaves the later values null, and the
        // adapters then receive nulls.
        if ((dirtyFlags & 0x1ffL) != 0) {

                    if (transactionViewModel != null) {
                        // read transactionViewModel.transaction
                        transactionViewModelTransaction = transactionViewModel.getTransaction();
                    }
                    // Registering null clears slot 0, and registering a different LiveData moves
                    // the observer to it, so a replaced LiveData is followed.
                    updateLiveDataRegistration(0, transactionViewModelTransaction);

                        if (transactionViewModelTransaction != null) {
                            // read transactionViewModel.transaction.getValue()
                            transactionViewModelTransactionGetValue = transactionViewModelTransaction.getValue();
                        }

                        if (transactionViewModelTransactionGetValue != null) {
                            // read transactionViewModel.transaction.getValue().Data
                            transactionViewModelTransactionData = ((com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding) transactionViewModelTransactionGetValue.getData());
                        }
                    // Observes the data object in slot 2 so that its property notifications reach
                    // onChangeTransactionViewModelTransactionData.
                    updateRegistration(2, transactionViewModelTransactionData);

                    // Total and currency are read only when a bit in 0x175 is set. For example, a
                    // userDescription-only change (0x80) skips them, and the amount adapter is
                    // skipped under the same mask.
                    if ((dirtyFlags & 0x175L) != 0) {

                            if (transactionViewModelTransactionData != null) {
                                // read transactionViewModel.transaction.getValue().Data.TotalInCents
                                transactionTotalInCents = transactionViewModelTransactionData.getTotalInCents();
                                // read transactionViewModel.transaction.getValue().Data.Currency
                                transactionCurrency = transactionViewModelTransactionData.getCurrency();
                            }
                    }
                if ((dirtyFlags & 0x11fL) != 0) {

                        if (transactionViewModelTransactionData != null) {
                            // read transactionViewModel.transaction.getValue().Data as TransactionBinding
                            transactionBindingTransactionViewModelTransactionData = (com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding) (transactionViewModelTransactionData);
                        }
                        updateRegistration(1, transactionBindingTransactionViewModelTransactionData);
                }
            if ((dirtyFlags & 0x195L) != 0) {

                    if (transactionViewModelTransactionData != null) {
                        // read transactionViewModel.transaction.getValue().Data.UserDescription
                        transactionUserDescription = transactionViewModelTransactionData.getUserDescription();
                    }
            }
        }
        // The terminal type is read under the image mask only; a null terminalViewModel gives the
        // adapter a null type.
        if ((dirtyFlags & 0x11f) != 0) {

                if (terminalViewModel != null) {
                    // read terminalViewModel.getTerminalType()
                    terminalViewModelTerminalType = terminalViewModel.getTerminalType();
                }
        }
        if ((dirtyFlags & 0x175L) != 0) {

            // Example: with dirtyFlags 0x20, 0x20 & 0x175 is nonzero so the amount updates, while
            // 0x20 & 0x11f and 0x20 & 0x195 are both zero, so the image and title stay unchanged.
            com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding.setCurrencyAmount(this.amount, transactionTotalInCents, transactionCurrency);
        }
        if ((dirtyFlags & 0x11fL) != 0) {

            // The image depends on both view models, which is why bit 0x8 is part of this mask.
            com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding.setTransactionImage(this.terminalImage, terminalViewModelTerminalType, transactionBindingTransactionViewModelTransactionData);
        }
        if ((dirtyFlags & 0x195L) != 0) {

            // The title shows the user description through the standard TextView adapter; a null
            // description is passed through unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, transactionUserDescription);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
