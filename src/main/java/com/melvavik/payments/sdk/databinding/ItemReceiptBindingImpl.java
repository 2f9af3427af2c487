/*
 * Pushes one ReceiptCell into a receipt row of seven views. setCell stores the cell, raises a
 * dirty bit and asks for a rebind. executeBindings later reads the cell's state, texts and
 * drawable once and hands them to the ReceiptViewBinding and ViewBinding adapters. invalidateAll,
 * setCell, hasPendingBindings and executeBindings all share mDirtyFlags, and each touches it only
 * while synchronized on this.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavik.payments.sdk.BR;

public class ItemReceiptBindingImpl extends ItemReceiptBinding {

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
    private final android.widget.ProgressBar mboundView6;

    public ItemReceiptBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills an array of 7 slots, one per tagged
        // view, with no included layouts or id-only views to resolve; the private constructor then
        // casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemReceiptBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
        );
        // Clearing the tags drops the markers mapBindings used to find these views.
        this.button.setTag(null);
        this.completeIcon.setTag(null);
        this.container.setTag(null);
        this.icon.setTag(null);
        this.mboundView6 = (android.widget.ProgressBar) bindings[6];
        this.mboundView6.setTag(null);
        this.outline.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // The field initializer has just set mDirtyFlags to all ones; invalidateAll narrows that
        // to 0x2 and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full refresh and lies inside the 0x3 mask in executeBindings, so
                // every view is bound even when no cell was ever set.
                mDirtyFlags = 0x2L;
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
        // cell is the only variable; any other id returns false to show it was not applied, and a
        // value of the wrong type fails the cast.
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
            // Copying and clearing under the lock means a setCell arriving mid-bind sets a fresh
            // bit and triggers another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvavik.payments.sdk.data.enums.ReceiptState cellState = null;
        com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell cell = mCell;
        int cellDrawable = 0;
        java.lang.String cellSetLabelText = null;
        java.lang.String cellSetButtonText = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null cell the state and texts stay null and the drawable stays 0, and
                // these defaults still reach every adapter below.
                if (cell != null) {
                    // read cell.state
                    cellState = cell.getState();
                    // read cell.buttonText
                    cellSetButtonText = cell.getButtonText();
                    // read cell.drawable
                    cellDrawable = cell.getDrawable();
                    // read cell.labelText
                    cellSetLabelText = cell.getLabelText();
                }
        }
        // Example: after setCell the flags are 0x1, and 0x1 & 0x3 = 0x1, so all nine view updates
        // run; with no bit set nothing is touched.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, cellSetButtonText);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setReceiptButtonTextState(this.button, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.showPrintButton(this.button, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.showReceiptCompleteIcon(this.completeIcon, cellState);
            com.melvavik.payments.sdk.common.binding.ViewBinding.setImageResource(this.icon, cellDrawable);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.showReceiptIconAndTitle(this.icon, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.showReceiptProgress(this.mboundView6, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setupPrintReceiptCellContentview(this.outline, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setReceiptTextState(this.title, cellState, cellSetLabelText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cell
        flag 1 (0x2L): null
    flag mapping end*/
}
