/*
 * Concrete binding for the troubleshooting card that pushes a TroubleshootingCell's description,
 * image and background color resource into the card's views. setCell sets dirty bit 0x1 and
 * invalidateAll sets bit 0x2, and executeBindings treats either bit the same way: it takes and
 * clears the flags under the lock, reads the cell, resolves the color against the root view's
 * Context and updates all three views. mDirtyFlags is the state shared by the setters and the
 * binding pass, and it is guarded by synchronized(this) after construction.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class ItemTroubleshootingCardBindingImpl extends ItemTroubleshootingCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with no binding expression are located by id: the container and both guidelines go
        // into slots 4, 5 and 6 of the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.root_container, 4);
        sViewsWithIds.put(R.id.split_guideline, 5);
        sViewsWithIds.put(R.id.midline_guideline, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemTroubleshootingCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: index 0 is the layout root, 1 is the background, 2 the image and 3 the
        // description, and 4 to 6 are the id-located views above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemTroubleshootingCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            );
        // Tags are cleared only on the root and the three views that executeBindings writes to.
        this.background.setTag(null);
        this.cardDescription.setTag(null);
        this.cardImage.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces a first pass, so the views are filled even if setCell is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 on its own is enough, because every update below tests 0x3, so
                // invalidateAll and setCell lead to the same work.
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
        // Any id other than BR.cell is rejected with false.
        if (BR.cell == variableId) {
            setCell((com.melvavik.payments.sdk.screens.bluetooth.cells.TroubleshootingCell) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCell(@Nullable com.melvavik.payments.sdk.screens.bluetooth.cells.TroubleshootingCell Cell) {
        this.mCell = Cell;
        synchronized(this) {
            // Marks the cell dirty; the views change only on the later executeBindings pass.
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
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the flags under one lock keeps the bit from a concurrent setCell
            // for the next pass.
            mDirtyFlags = 0;
        }
        com.melvavik.payments.sdk.screens.bluetooth.cells.TroubleshootingCell cell = mCell;
        java.lang.String cellDescription = null;
        int cellImage = 0;
        android.content.Context cellRootGetContext = null;
        int cellBackgroundColor = 0;
        int colorToDrawableBackgroundInt = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null cell the description stays null and the image id stays 0.
                if (cell != null) {
                    // read cell.description
                    cellDescription = cell.getDescription();
                    // read cell.image
                    cellImage = cell.getImage();
                    // read cell.backgroundColor
                    cellBackgroundColor = cell.getBackgroundColor();
                }


                // read the root view's context
                cellRootGetContext = getRoot().getContext();


                // read androidx.core.content.ContextCompat.getColor(getRoot().getContext(), cell.backgroundColor)
                colorToDrawableBackgroundInt = androidx.core.content.ContextCompat.getColor(cellRootGetContext, cellBackgroundColor);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The resolved color becomes a ColorDrawable for the background view; all three views
            // are set together on any pass with a dirty bit.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.background, androidx.databinding.adapters.Converters.convertColorToDrawable(colorToDrawableBackgroundInt));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cardDescription, cellDescription);
            com.melvavik.payments.sdk.common.binding.ViewBinding.setImageResource(this.cardImage, cellImage);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cell
        flag 1 (0x2L): null
    flag mapping end*/
}
