/*
 * Pushes one ReceiptCell into a receipt input row: a text input with hint and text, an error text,
 * a warning image and an outline layout. setCell sets dirty bit 0x1 and invalidateAll sets 0x2.
 * executeBindings clears both bits under the lock, then reads the cell's state, hint and label
 * once and passes them to ReceiptViewBinding adapters.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class ItemReceiptInputBindingImpl extends ItemReceiptInputBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // clearText has no binding tag, so it is registered here by view id and mapBindings places
        // it in slot 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.clear_text, 5);
    }

    public ItemReceiptInputBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: five tagged views in slots 0 to 4, plus clearText in slot 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemReceiptInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[3]
        );
        // clearText is skipped because it was found by id, so it has no tag to clear.
        this.container.setTag(null);
        this.error.setTag(null);
        this.input.setTag(null);
        this.outline.setTag(null);
        this.warning.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones starting flags with 0x2, which lies inside the 0x3 mask,
                // so the first bind refreshes every bound view.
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
        // Only cell is accepted; other ids return false, and a wrongly typed value fails the cast.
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
            // Read-and-clear under the lock, so a setCell during the bind raises a new bit and
            // causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvavik.payments.sdk.data.enums.ReceiptState cellState = null;
        com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell cell = mCell;
        java.lang.String cellHintText = null;
        java.lang.String cellLabelText = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null cell leaves state, hint and label null, and these still reach the views
                // below.
                if (cell != null) {
                    // read cell.state
                    cellState = cell.getState();
                    // read cell.hintText
                    cellHintText = cell.getHintText();
                    // read cell.labelText
                    cellLabelText = cell.getLabelText();
                }
        }
        // Example: setCell gives 0x1, and 0x1 & 0x3 = 0x1, so all five updates run; clearText is
        // not touched here.
        if ((dirtyFlags & 0x3L) != 0) {
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setReceiptErrorTextState(this.error, cellState);
            this.input.setHint(cellHintText);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setReceiptTextState(this.input, cellState, cellLabelText);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setupReceiptInputField(this.outline, cellState);
            com.melvavik.payments.sdk.screens.receipt.binding.ReceiptViewBinding.setReceiptErrorImageState(this.warning, cellState);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cell
        flag 1 (0x2L): null
    flag mapping end*/
}
