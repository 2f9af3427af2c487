/*
 * Binds the refund form layout to a RefundViewModel. While the refunded LiveData reports LOADING,
 * it disables the two text inputs, the refund button and the checkbox, and it passes the loading
 * flag to the progress bar helper. setViewModel, a change in the observed LiveData and
 * invalidateAll each set a bit in mDirtyFlags and request a rebind. executeBindings later takes
 * and clears those bits under the object lock, re-reads the view model chain and pushes the result
 * to the views. The LiveData is watched through observable slot 0, which is the only slot
 * onFieldChange handles.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentRefundBindingImpl extends FragmentRefundBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views found by id rather than by binding tag take the array slots after the tagged
        // views, here slots 6 and 7 of the 8 requested below.
        sViewsWithIds.put(R.id.login_container, 6);
        sViewsWithIds.put(R.id.error, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentRefundBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills an 8-slot array: slot 0 is the root,
        // slots 1 to 5 are the tagged views, and 6 and 7 are the ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentRefundBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves a single observable slot, used for the refunded LiveData. The third view
        // argument is a literal null because this layout maps no view for it, so that reference is
        // null for this class.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            , (android.widget.LinearLayout) null
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.CheckBox) bindings[3]
            );
        // Clearing each tag removes the marker mapBindings used to locate the view.
        this.input.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.passwordInput.setTag(null);
        this.progressBar.setTag(null);
        this.refundButton.setTag(null);
        this.rememberMeCheckbox.setTag(null);
        // Stores this binding on the root view so a later lookup from that view returns this same
        // instance.
        setRootTag(root);
        // Forces the first pass to run every binding before any view model is set; with no view
        // model the inputs end up enabled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 4 is a full refresh, bit 2 a new view model and bit 1 a change in the
                // refunded LiveData. Any one of the three passes the 0x7 test in executeBindings,
                // so bit 4 alone still refreshes every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work while any dirty bit is set; the lock pairs with the one in
            // executeBindings that clears the bits.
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
            // Returning false tells the caller that this layout has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.refund.RefundViewModel ViewModel) {
        // The field is written before the dirty bit is set, so the next executeBindings pass reads
        // the new view model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies listeners of the viewModel property, then schedules a rebind.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the one filled by updateLiveDataRegistration(0, ...) in
                // executeBindings; any other slot id falls through and returns false.
                return onChangeViewModelRefunded((androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.shared.data.api.refund.RefundInfo>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelRefunded(androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.shared.data.api.refund.RefundInfo>> ViewModelRefunded, int fieldId) {
        // Only a whole-value change, signalled by BR._all, marks the LiveData dirty; any other
        // field id is ignored and returns false.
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
            // Copying and zeroing the flags inside the lock means a change that arrives while the
            // views are being updated sets fresh bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.shared.data.api.refund.RefundInfo>> viewModelRefunded = null;
        com.melvavik.payments.sdk.presentation.refund.RefundViewModel viewModel = mViewModel;
        com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.shared.data.api.refund.RefundInfo> viewModelRefundedGetValue = null;
        boolean viewModelRefundedViewLoading = false;
        com.melvavik.payments.sdk.presentation.ViewState.Status viewModelRefundedGetValueStatus = null;
        boolean viewModelRefundedViewNotLoading = false;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.refunded
                    viewModelRefunded = viewModel.refunded();
                }
            // Registers slot 0 again on every pass so the binding follows whatever LiveData the
            // current view model returns; with no view model, null is passed for that slot.
            updateLiveDataRegistration(0, viewModelRefunded);


                if (viewModelRefunded != null) {
                    // read viewModel.refunded.getValue()
                    viewModelRefundedGetValue = viewModelRefunded.getValue();
                }


                if (viewModelRefundedGetValue != null) {
                    // read viewModel.refunded.getValue().getStatus()
                    viewModelRefundedGetValueStatus = viewModelRefundedGetValue.getStatus();
                }


                // read (viewModel.refunded.getValue().getStatus()) == (com.melvavik.payments.sdk.presentation.ViewState.Status.LOADING)
                viewModelRefundedViewLoading = (viewModelRefundedGetValueStatus) == (com.melvavik.payments.sdk.presentation.ViewState.Status.LOADING);
                // read !(viewModel.refunded.getValue().getStatus()) == (com.melvavik.payments.sdk.presentation.ViewState.Status.LOADING)
                viewModelRefundedViewNotLoading = !viewModelRefundedViewLoading;
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The same mask is tested again, so any dirty bit causes every control to be rewritten
            // from the values just computed.
            this.input.setEnabled(viewModelRefundedViewNotLoading);
            this.passwordInput.setEnabled(viewModelRefundedViewNotLoading);
            // Visibility goes through a shared helper that takes the boolean loading flag rather
            // than a View visibility constant.
            com.melvavik.payments.sdk.common.binding.ViewBinding.setVisibility(this.progressBar, viewModelRefundedViewLoading);
            this.refundButton.setEnabled(viewModelRefundedViewNotLoading);
            this.rememberMeCheckbox.setEnabled(viewModelRefundedViewNotLoading);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
