/*
 * Concrete binding for the terminal selection card that copies a TerminalSelectionCell's title and
 * image into the card's views. setCell stores the cell, sets dirty bit 0x1 and requests a rebind,
 * while invalidateAll sets bit 0x2 alone. executeBindings later swaps the dirty bits out under the
 * lock, reads the cell once and applies only the updates those bits ask for. mDirtyFlags is the
 * state shared between the setters and the binding pass, and after construction each read and
 * write of it is synchronized on this.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;

public class ItemTerminalSelectionCardBindingImpl extends ItemTerminalSelectionCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No included layouts and no views located by id alone, so every view here is reached
        // through its binding tag.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemTerminalSelectionCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the number of view slots mapBindings fills: index 0 is the layout root, and 1 to 3
        // are the container, image and title passed to the base constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemTerminalSelectionCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags removes the binding markers once the views are captured; setRootTag
        // then marks root as belonging to this binding.
        this.mboundView0.setTag(null);
        this.rootContainer.setTag(null);
        this.terminalImage.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Starts with a full rebind so the focus call and the initial cell values are applied on
        // the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2 is set, yet executeBindings tests 0x3 for the cell values, so a
                // full invalidate refreshes title and image as well as reapplying focus.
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
        // Returns false for any variable id other than BR.cell, so a caller setting variables
        // generically can tell the value was not taken.
        if (BR.cell == variableId) {
            setCell((com.melvavik.payments.sdk.screens.terminal.cells.TerminalSelectionCell) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCell(@Nullable com.melvavik.payments.sdk.screens.terminal.cells.TerminalSelectionCell Cell) {
        this.mCell = Cell;
        synchronized(this) {
            // Bit 0x1 alone refreshes title and image but skips the focus call, which only bit 0x2
            // triggers.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of the cell property before scheduling the rebind; the views change
        // on the later executeBindings pass, not here.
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
            // Copying and clearing the flags together under the lock means a setter running during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int cellImage = 0;
        com.melvavik.payments.sdk.screens.terminal.cells.TerminalSelectionCell cell = mCell;
        java.lang.String cellTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null cell the defaults stay, so the title is set to null and the image
                // gets resource id 0.
                if (cell != null) {
                    // read cell.title
                    cellTitle = cell.getTitle();
                    // read cell.image
                    cellImage = cell.getImage();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // Runs only for bit 0x2, that is after invalidateAll, so the container is marked
            // focused once per full rebind and not on every cell change.
            com.melvavik.payments.sdk.common.binding.ViewBinding.setFocused(this.rootContainer, true);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.melvavik.payments.sdk.common.binding.ViewBinding.setImageResource(this.terminalImage, cellImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, cellTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cell
        flag 1 (0x2L): null
    flag mapping end*/
}
