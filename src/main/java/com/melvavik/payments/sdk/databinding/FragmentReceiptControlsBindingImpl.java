/*
 * Keeps the receipt-controls layout in step with six bindable inputs and with the receipt result
 * that a view model exposes. Setters and observer callbacks only record what changed as bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes those bits, derives visibilities
 * and the sent-message text, and writes only to the views whose inputs changed. The error object,
 * the ReceiptBinding and the result LiveData are observed under local field ids 0, 1 and 2, so
 * their changes come back in through onFieldChange. Every read or write of mDirtyFlags happens
 * under the instance lock.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentReceiptControlsBindingImpl extends FragmentReceiptControlsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only receipt_buttons_container is found by id, landing in slot 8; the other slots are
        // filled from the views' layout tags, which the private constructor clears afterwards.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.melvavik.payments.sdk.R.id.receipt_buttons_container, 8);
    }
    /**
     * Slot 0, the layout root; its visibility hides or shows every control at once.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentReceiptControlsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots cover indexes 0 through 8, as read by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentReceiptControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The three local fields match the observed objects: 0 is the error, 1 the ReceiptBinding
        // and 2 the result LiveData. Slot order differs from parameter order, so each cast must
        // line up with the base-class constructor's parameters.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        // Each tagged view has its tag reset to null once mapping has used it; the container found
        // by id is left untouched.
        this.printReceiptButton.setTag(null);
        this.printReceiptIcon.setTag(null);
        this.printReceiptLoader.setTag(null);
        this.printingReceiptLabel.setTag(null);
        this.receiptSendMessage.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.sendReceiptButton.setTag(null);
        this.sendReceiptIcon.setTag(null);
        setRootTag(root);
        // Field initializers have already run at this point, so the all-ones value of mDirtyFlags
        // is replaced by 0x200 and the first pass refreshes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is part of every mask tested in executeBindings, so this one bit forces a
                // full recompute; the assignment also drops any bits set earlier.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays non-zero until executeBindings snapshots the flags and clears them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for ids this layout does not declare. A value of the wrong type for a
        // known id fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.canSendReceipt == variableId) {
            setCanSendReceipt((java.lang.Boolean) variable);
        }
        else if (BR.error == variableId) {
            setError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) variable);
        }
        else if (BR.receiptViewModel == variableId) {
            setReceiptViewModel((com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel) variable);
        }
        else if (BR.canPrintReceipt == variableId) {
            setCanPrintReceipt((java.lang.Boolean) variable);
        }
        else if (BR.isPrinting == variableId) {
            setIsPrinting((java.lang.Boolean) variable);
        }
        else if (BR.hasPrinter == variableId) {
            setHasPrinter((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter stores its value, marks its own bit (0x8 here, which feeds masks 0x208 and
     * 0x268) and schedules a rebind. Views change only when executeBindings runs, not inside this
     * call.
     */
    public void setCanSendReceipt(@Nullable java.lang.Boolean CanSendReceipt) {
        this.mCanSendReceipt = CanSendReceipt;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.canSendReceipt);
        super.requestRebind();
    }
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        // Moves the observer under local id 0 onto the new error object before storing it, so
        // changes to the previous object stop marking this binding dirty.
        updateRegistration(0, Error);
        this.mError = Error;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.error);
        super.requestRebind();
    }
    public void setReceiptViewModel(@Nullable com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel ReceiptViewModel) {
        this.mReceiptViewModel = ReceiptViewModel;
        synchronized(this) {
            // 0x10 is in the root-visibility mask 0x211 and the message-text mask 0x316.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.receiptViewModel);
        super.requestRebind();
    }
    public void setCanPrintReceipt(@Nullable java.lang.Boolean CanPrintReceipt) {
        this.mCanPrintReceipt = CanPrintReceipt;
        synchronized(this) {
            // 0x20 feeds the print-button mask 0x220 and the message-visibility mask 0x268.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.canPrintReceipt);
        super.requestRebind();
    }
    public void setIsPrinting(@Nullable java.lang.Boolean IsPrinting) {
        this.mIsPrinting = IsPrinting;
        synchronized(this) {
            // 0x40 feeds the loader mask 0x240 and the message-visibility mask 0x268.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.isPrinting);
        super.requestRebind();
    }
    public void setHasPrinter(@Nullable java.lang.Boolean HasPrinter) {
        this.mHasPrinter = HasPrinter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change from an observed object by the local id it was registered under.
        // Returning true tells the base class that a rebind is needed; unknown ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) object, fieldId);
            case 1 :
                return onChangeReceiptViewModelReceiptResultData((com.melvavik.payments.sdk.presentation.binding.transaction.ReceiptBinding) object, fieldId);
            case 2 :
                return onChangeReceiptViewModelReceiptResult((androidx.lifecycle.MediatorLiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ReceiptBinding>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        // Only a whole-object change (BR._all) counts, and it marks 0x1 so the root visibility is
        // recomputed; changes to single error properties are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeReceiptViewModelReceiptResultData(com.melvavik.payments.sdk.presentation.binding.transaction.ReceiptBinding ReceiptViewModelReceiptResultData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.shortDestination) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeReceiptViewModelReceiptResult(androidx.lifecycle.MediatorLiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ReceiptBinding>> ReceiptViewModelReceiptResult, int fieldId) {
        // Only BR._all marks 0x4, which reruns the text block and reads the result chain again.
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
        // Snapshot and clear under the lock: a change arriving after this point sets fresh bits
        // and schedules another pass instead of being lost. The local copy also gains branch bits
        // (0x400 and above) that never reach mDirtyFlags.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so the whole pass works from a single set of
        // values.
        java.lang.Boolean canSendReceipt = mCanSendReceipt;
        com.melvavik.payments.sdk.screens.error.data.ErrorBinding error = mError;
        com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel receiptViewModel = mReceiptViewModel;
        java.lang.Boolean canPrintReceipt = mCanPrintReceipt;
        java.lang.Boolean isPrinting = mIsPrinting;
        boolean androidxDatabindingViewDataBindingSafeUnboxCanSendReceipt = false;
        int sendReceiptButtonVisibility = 0;
        boolean receiptViewModelReceiptEnabled = false;
        androidx.lifecycle.MediatorLiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ReceiptBinding>> receiptViewModelReceiptResult = null;
        com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ReceiptBinding> receiptViewModelReceiptResultValue = null;
        com.melvavik.payments.sdk.presentation.binding.transaction.ReceiptBinding receiptViewModelReceiptResultData = null;
        java.lang.String receiptViewModelReceiptResultDataShortDestination = null;
        java.lang.CharSequence receiptSendMessageText = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxCanPrintReceipt = false;
        int printReceiptButtonVisibility = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsPrinting = false;
        int printReceiptLoaderVisibility = 0;
        boolean errorNull = false;
        boolean canSendReceiptOrCanPrintReceipt = false;
        boolean errorIsTransactionError = false;
        boolean canSendReceiptOrCanPrintReceiptOrIsPrinting = false;
        int receiptSendMessageVisibility = 0;
        boolean errorIsReceiptViewable = false;
        boolean errorIsTransactionErrorReceiptViewable = false;
        boolean errorNullOrReceiptViewable = false;
        boolean receiptControlsShown = false;
        int rootLayoutVisibility = 0;

        // Mask 0x268 is invalidate plus canSend, canPrint and isPrinting, which are the inputs of
        // the message visibility. safeUnbox turns a null Boolean into false.
        if ((dirtyFlags & 0x268L) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(canSendReceipt)
                androidxDatabindingViewDataBindingSafeUnboxCanSendReceipt = androidx.databinding.ViewDataBinding.safeUnbox(canSendReceipt);

            // Branch bits record which arm of each ternary is live. 0x400 (canSend false) is what
            // later makes the pass read canPrint for the or-chain, while 0x800 means the chain is
            // already true.
            if ((dirtyFlags & 0x268L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxCanSendReceipt) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x208L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxCanSendReceipt) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
            // The send button and its icon share one visibility: VISIBLE when canSendReceipt is
            // true, GONE for false or null.
            if ((dirtyFlags & 0x208L) != 0) {
                // read androidx.databinding.ViewDataBinding.safeUnbox(canSendReceipt) ? View.VISIBLE : View.GONE
                sendReceiptButtonVisibility = ((androidxDatabindingViewDataBindingSafeUnboxCanSendReceipt) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Mask 0x211 is invalidate, the view model and the error, which are the inputs of the root
        // visibility. A null view model leaves receiptEnabled false, and that hides the whole
        // layout.
        if ((dirtyFlags & 0x211L) != 0) {

            if(receiptViewModel != null) {
                // read receiptViewModel.isReceiptEnabled()
                receiptViewModelReceiptEnabled = receiptViewModel.isReceiptEnabled();
            }
            if ((dirtyFlags & 0x211L) != 0) {
                // 0x2000 (enabled) is the only route to evaluating the error checks; when receipts
                // are disabled, the error is never read.
                if(receiptViewModelReceiptEnabled) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
        }
        // Mask 0x316 covers the view model, the LiveData, the data inside its value and
        // shortDestination. Any link of this chain may be null, and a null link leaves every later
        // local null.
        if ((dirtyFlags & 0x316L) != 0) {
            if(receiptViewModel != null) {
                // read receiptViewModel.getReceiptResult()
                receiptViewModelReceiptResult = receiptViewModel.getReceiptResult();
            }
            // Re-registers local id 2 on whatever LiveData the view model now returns, or drops
            // observation when it is null; later result values then reach
            // onChangeReceiptViewModelReceiptResult.
            updateLiveDataRegistration(2, receiptViewModelReceiptResult);

            if(receiptViewModelReceiptResult != null) {
                // read receiptViewModel.getReceiptResult().getValue()
                receiptViewModelReceiptResultValue = receiptViewModelReceiptResult.getValue();
            }
            if(receiptViewModelReceiptResultValue != null) {
                // read receiptViewModel.getReceiptResult().getValue().getData()
                receiptViewModelReceiptResultData = receiptViewModelReceiptResultValue.getData();
            }
            // The data object is observed under id 1, so a change to shortDestination rebuilds the
            // text without needing a new LiveData value.
            updateRegistration(1, receiptViewModelReceiptResultData);

            // The destination is appended after the bold sent label and a space, and the whole
            // string is parsed as HTML; the label is looked up through the message view's
            // resources.
            if(receiptViewModelReceiptResultData != null) {
                // read receiptViewModel.receiptResult.data.shortDestination
                receiptViewModelReceiptResultDataShortDestination = receiptViewModelReceiptResultData.getShortDestination();
            }
            // read android.text.Html.fromHtml(("<b>" + receiptSendMessage.getResources().getString(R.string.paymentsSdk_receipt_sent_label)) + ("</b>") + (" " + receiptViewModel.receiptResult.data.shortDestination))
            receiptSendMessageText = android.text.Html.fromHtml(("<b>" + receiptSendMessage.getResources().getString(R.string.paymentsSdk_receipt_sent_label)) + ("</b>") + (" " + receiptViewModelReceiptResultDataShortDestination));
        }
        // Mask 0x220: the print button and its icon share one visibility taken from
        // canPrintReceipt, GONE for null or false.
        if ((dirtyFlags & 0x220L) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(canPrintReceipt)
                androidxDatabindingViewDataBindingSafeUnboxCanPrintReceipt = androidx.databinding.ViewDataBinding.safeUnbox(canPrintReceipt);

            if ((dirtyFlags & 0x220L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxCanPrintReceipt) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
                // read androidx.databinding.ViewDataBinding.safeUnbox(canPrintReceipt) ? View.VISIBLE : View.GONE
                printReceiptButtonVisibility = ((androidxDatabindingViewDataBindingSafeUnboxCanPrintReceipt) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Mask 0x240: the loader and the printing label share one visibility and show only while
        // isPrinting is true.
        if ((dirtyFlags & 0x240L) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(isPrinting)
                androidxDatabindingViewDataBindingSafeUnboxIsPrinting = androidx.databinding.ViewDataBinding.safeUnbox(isPrinting);

            if ((dirtyFlags & 0x240L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxIsPrinting) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
                // read androidx.databinding.ViewDataBinding.safeUnbox(isPrinting) ? View.VISIBLE : View.GONE
                printReceiptLoaderVisibility = ((androidxDatabindingViewDataBindingSafeUnboxIsPrinting) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Runs only when the view model has receipts enabled. The error == null check picks
        // whether the controls show outright (0x20000000) or whether the error must be inspected
        // further (0x10000000).
        if ((dirtyFlags & 0x2000L) != 0) {
            // read error == null
            errorNull = ((error) == (null));
            if((dirtyFlags & 0x2000L) != 0) {
                if(errorNull) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }
        }
        // Reached when canSend is false. canPrint is then the deciding operand of the
        // send-or-print check, so it is unboxed here even when only canSend changed.
        if ((dirtyFlags & 0x400L) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(canPrintReceipt)
                androidxDatabindingViewDataBindingSafeUnboxCanPrintReceipt = androidx.databinding.ViewDataBinding.safeUnbox(canPrintReceipt);

            if ((dirtyFlags & 0x220L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxCanPrintReceipt) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
        }
        // Computes canSend || canPrint as a ternary, so canPrint matters only when canSend is
        // false; a false result (0x4000000) leads to reading isPrinting next.
        if ((dirtyFlags & 0x268L) != 0) {
            // read androidx.databinding.ViewDataBinding.safeUnbox(canSendReceipt) ? true : androidx.databinding.ViewDataBinding.safeUnbox(canPrintReceipt)
            canSendReceiptOrCanPrintReceipt = ((androidxDatabindingViewDataBindingSafeUnboxCanSendReceipt) ? (true) : (androidxDatabindingViewDataBindingSafeUnboxCanPrintReceipt));
            if((dirtyFlags & 0x268L) != 0) {
                if(canSendReceiptOrCanPrintReceipt) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }
        }
        // Only for a non-null error. A transaction error sets 0x2000000, which leads to checking
        // isReceiptViewable.
        if ((dirtyFlags & 0x10000000L) != 0) {

                // read (error != null) ? (error.isTransactionError()) : (false)
                errorIsTransactionError = ((error != null) ? (error.isTransactionError()) : (false));

            if ((dirtyFlags & 0x10000000L) != 0) {
                if(errorIsTransactionError) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
        }
        // Reached when neither send nor print is allowed, so isPrinting becomes the deciding
        // operand.
        if ((dirtyFlags & 0x4000000L) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(isPrinting)
                androidxDatabindingViewDataBindingSafeUnboxIsPrinting = androidx.databinding.ViewDataBinding.safeUnbox(isPrinting);

            if ((dirtyFlags & 0x240L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxIsPrinting) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
        }
        // The message shows only when none of send, print or printing is true. Example: canSend
        // null, canPrint false and isPrinting false unbox to false, false and false, so the
        // message is VISIBLE; any one of them true hides it.
        if ((dirtyFlags & 0x268L) != 0) {
            // read (canSendReceiptOrCanPrintReceipt) ? (true) : (androidx.databinding.ViewDataBinding.safeUnbox(isPrinting))
            canSendReceiptOrCanPrintReceiptOrIsPrinting = ((canSendReceiptOrCanPrintReceipt) ? (true) : (androidxDatabindingViewDataBindingSafeUnboxIsPrinting));

            if((dirtyFlags & 0x268L) != 0) {
                if(canSendReceiptOrCanPrintReceiptOrIsPrinting) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            // read (canSendReceiptOrCanPrintReceiptOrIsPrinting) ? (View.GONE) : (View.VISIBLE)
            receiptSendMessageVisibility = ((canSendReceiptOrCanPrintReceiptOrIsPrinting) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Read only for a transaction error.
        if ((dirtyFlags & 0x2000000L) != 0) {
            // read (error != null) ? (error.isReceiptViewable()) : (false)
            errorIsReceiptViewable = ((error != null) ? (error.isReceiptViewable()) : (false));
        }
        // A non-transaction error gives false here, which hides the controls.
        if ((dirtyFlags & 0x10000000L) != 0) {
            // read (error.isTransactionError()) ? (error.isReceiptViewable()) : (false)
            errorIsTransactionErrorReceiptViewable = ((errorIsTransactionError) ? (errorIsReceiptViewable) : (false));
        }
        // With no error the controls show; otherwise they show only for a transaction error whose
        // receipt is viewable.
        if ((dirtyFlags & 0x2000L) != 0) {
            // read (error == null) ? (true) : ((error.isTransactionError()) ? (error.isReceiptViewable()) : (false))
            errorNullOrReceiptViewable = ((errorNull) ? (true) : (errorIsTransactionErrorReceiptViewable));
        }
        // Root visibility. Example: receipts are enabled and the error is a transaction error with
        // isReceiptViewable false. Bits 0x2000, 0x10000000 and 0x2000000 are set in turn,
        // errorNullOrReceiptViewable ends false, and the layout is GONE.
        if ((dirtyFlags & 0x211L) != 0) {
            // read (receiptViewModel.isReceiptEnabled()) ? (errorNullOrReceiptViewable) : (false)
            receiptControlsShown = ((receiptViewModelReceiptEnabled) ? (errorNullOrReceiptViewable) : (false));
            if((dirtyFlags & 0x211L) != 0) {
                if(receiptControlsShown) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            // read (receiptControlsShown) ? (View.VISIBLE) : (View.GONE)
            rootLayoutVisibility = ((receiptControlsShown) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // Each view is written only when its mask matched, so views whose inputs did not change
        // keep their current state.
        if ((dirtyFlags & 0x211L) != 0) {
            this.rootLayout.setVisibility(rootLayoutVisibility);
        }
        if ((dirtyFlags & 0x220L) != 0) {
            this.printReceiptButton.setVisibility(printReceiptButtonVisibility);
            this.printReceiptIcon.setVisibility(printReceiptButtonVisibility);
        }
        if ((dirtyFlags & 0x240L) != 0) {
            this.printReceiptLoader.setVisibility(printReceiptLoaderVisibility);
            this.printingReceiptLabel.setVisibility(printReceiptLoaderVisibility);
        }
        if ((dirtyFlags & 0x316L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.receiptSendMessage, receiptSendMessageText);
        }
        if ((dirtyFlags & 0x268L) != 0) {
            this.receiptSendMessage.setVisibility(receiptSendMessageVisibility);
        }
        if ((dirtyFlags & 0x208L) != 0) {
            this.sendReceiptButton.setVisibility(sendReceiptButtonVisibility);
            this.sendReceiptIcon.setVisibility(sendReceiptButtonVisibility);
        }
    }
    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x200;
     * after that, only bits 0x1 to 0x200 are ever stored here.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
