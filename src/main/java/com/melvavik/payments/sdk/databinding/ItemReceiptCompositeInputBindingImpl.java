/*
 * Pushes one ReceiptCell into an editable receipt row: a title, a text input with hint and input
 * type, an action button, an error text, a completion icon, a progress bar and two layouts.
 * setCell stores the cell, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit
 * 0x2. executeBindings copies and clears those bits under the lock. It then reads the cell's five
 * values once and feeds them to ReceiptViewBinding adapters and plain view setters.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavik.payments.sdk.BR;

public class ItemReceiptCompositeInputBindingImpl extends ItemReceiptCompositeInputBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    
    // views
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView5;

    public ItemReceiptCompositeInputBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 8 slots from the tagged views under root; slot 0 holds the container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemReceiptCompositeInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views map to slots by tag index, not by argument order: button is slot 4, error slot 7,
        // input slot 3 and title slot 2. The 0 means no observable local fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[7]
            , (android.widget.EditText) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[2]
        );
        this.button.setTag(null);
        this.container.setTag(null);
        this.error.setTag(null);
        this.input.setTag(null);
        // The completion icon has no public field and is reached only through mboundView5.
        this.mboundView5 = (androidx.appcompat.widget.AppCompatImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.outline.setTag(null);
        this.progress.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting flags with 0x2 and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the starting value before the first bind, counts as pending
            // work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only cell is accepted; other ids return false, and a value of another type fails the
        // cast.
        if (BR.cell == variableId) {
            setCell((com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCell(@Nullable com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell Cell) {
        this.mCell = Cell;
        synchronized(this) {
            // OR-ing keeps any pending 0x2 bit instead of overwriting it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.cell);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read-and-clear under the lock, so a setCell during the bind raises a new bit and
            // causes a new pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvavik.payments.sdk.data.enums.ReceiptState cellState = null;
        java.lang.String cellButtonText = null;
        com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell cell = mCell;
        java.lang.String cellLabelText = null;
        int cellInputType = 0;
        java.lang.String cellHintText = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null cell leaves state, texts and hint null and inputType 0, and these still
                // reach the views below.
                if (cell != null) {
                    // read cell.state
                    cellState = cell.getState();
                    // read cell.inputType
                    cellInputType = cell.getInputType();
                    // read cell.buttonText
                    cellButtonText = cell.getButtonText();
                    // read cell.labelText
                    cellLabelText = cell.getLabelText();
                    // read cell.hintText
                    cellHintText = cell.getHintText();
                }
        }
        // Example: invalidateAll leaves 0x2, and 0x2 & 0x3 is nonzero, so the button, error,
        // input, icon, outline, progress and title are all updated together.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, cellButtonText);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setReceiptButtonTextState(this.button, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.showReceiptButton(this.button, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.enableReceiptButton(this.button, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setReceiptErrorTextState(this.error, cellState);
            // The hint comes straight from the cell, while the input's text goes through
            // setReceiptTextState together with the state.
            this.input.setHint(cellHintText);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setReceiptTextState(this.input, cellState, cellLabelText);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.showReceiptCompleteIcon(this.mboundView5, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setupReceiptInputField(this.outline, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.showReceiptProgress(this.progress, cellState);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, cellLabelText);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.receiptLabelColor(this.title, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.showReceiptIconAndTitle(this.title, cellState);
            // setInputType runs only when the reported build SDK level is at least 3, so on such
            // builds inputType 0 from a null cell also reaches the field.
            if (getBuildSdkInt() >= 3) {
                this.input.setInputType(cellInputType);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cell
        flag 1 (0x2L): null
    flag mapping end*/
}
