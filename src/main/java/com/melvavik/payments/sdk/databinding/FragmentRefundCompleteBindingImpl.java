/*
 * Shows the refunded amount and currency on the refund-complete screen from a RefundViewModel. A
 * new view model, a change in the observed refunded LiveData or invalidateAll sets a dirty bit and
 * requests a rebind. executeBindings then clears the bits and walks from the view model to the
 * LiveData value, its data, and that data's amount in cents and currency. It passes these to a
 * shared currency helper for the amount view. Only the root and amount views have their tags
 * cleared and only amount is written; the other views are just located.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentRefundCompleteBindingImpl extends FragmentRefundCompleteBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These four views are found by id and fill slots 2 to 5 of the 6 requested below.
        sViewsWithIds.put(R.id.guideline, 2);
        sViewsWithIds.put(R.id.success_animation, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.done_button, 5);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentRefundCompleteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6-slot array holds the root in slot 0, the tagged amount view in slot 1 and the
        // id-mapped views in slots 2 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentRefundCompleteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves the observable slot for the refunded LiveData; amount comes from slot 1
        // and the rest from their id slots.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the marker tag that mapBindings used to find the amount view.
        this.amount.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root so a later lookup from that view finds it.
        setRootTag(root);
        // Runs a first full pass; with no view model yet, setCurrencyAmount receives 0 and a null
        // currency.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 4 is a full refresh, alongside bit 2 for a new view model and bit 1 for a
                // LiveData change; all three fall inside the 0x7 mask tested in executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending while any dirty bit is set; cleared only in executeBindings under the same
            // lock.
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
            setViewModel((com.melvavik.payments.sdk.presentation.refund.RefundViewModel) variable);
        }
        else {
            // Ids other than viewModel are reported as not belonging to this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.refund.RefundViewModel ViewModel) {
        // Stored before the bit is set so the scheduled pass reads this view model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Fires the viewModel property change, then schedules the rebind.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the LiveData registered in executeBindings; other slot ids return
                // false.
                return onChangeViewModelRefunded((androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.shared.data.api.refund.RefundInfo>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelRefunded(androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.shared.data.api.refund.RefundInfo>> ViewModelRefunded, int fieldId) {
        // Only BR._all marks the LiveData dirty; any other field id is ignored.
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
            // Reading and clearing together under the lock keeps bits set mid-pass for a following
            // rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.shared.data.api.refund.RefundInfo>> viewModelRefunded = null;
        com.melvavik.payments.sdk.presentation.refund.RefundViewModel viewModel = mViewModel;
        // These defaults are what reaches the helper when any link of the chain is null: 0 cents
        // and no currency.
        long viewModelRefundedRefundInfoAmountInCents = 0;
        com.melvavik.ono.common.modules.transaction.enums.OnoCurrency viewModelRefundedRefundInfoCurrency = null;
        com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.shared.data.api.refund.RefundInfo> viewModelRefundedGetValue = null;
        com.melvavik.shared.data.api.refund.RefundInfo viewModelRefundedGetValueData = null;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.refunded
                    viewModelRefunded = viewModel.refunded();
                }
            // Slot 0 tracks whichever LiveData the current view model returns; with no view model,
            // null is passed for it.
            updateLiveDataRegistration(0, viewModelRefunded);


                if (viewModelRefunded != null) {
                    // read viewModel.refunded.getValue()
                    viewModelRefundedGetValue = viewModelRefunded.getValue();
                }


                if (viewModelRefundedGetValue != null) {
                    // read viewModel.refunded.getValue().getData()
                    viewModelRefundedGetValueData = viewModelRefundedGetValue.getData();
                }


                // Example: data holding 1250 cents and a currency passes 1250 and that currency
                // on; a value with null data keeps 0 and null.
                if (viewModelRefundedGetValueData != null) {
                    // read viewModel.refunded.getValue().getData().getAmountInCents()
                    viewModelRefundedRefundInfoAmountInCents = viewModelRefundedGetValueData.getAmountInCents();
                    // read viewModel.refunded.getValue().getData().getCurrency()
                    viewModelRefundedRefundInfoCurrency = viewModelRefundedGetValueData.getCurrency();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The helper receives the raw cent count and the currency object, not a formatted
            // string.
            com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding.setCurrencyAmount(this.amount, viewModelRefundedRefundInfoAmountInCents, viewModelRefundedRefundInfoCurrency);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
