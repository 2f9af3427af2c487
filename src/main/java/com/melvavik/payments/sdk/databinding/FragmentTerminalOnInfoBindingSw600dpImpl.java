/*
 * Sets the terminal-on-info layout's description text and terminal image from a
 * TerminalViewModel's terminal type, using TerminalViewBinding. setViewModel ORs in bit 0x1, and
 * invalidateAll sets bit 0x2. Each call requests a rebind, and executeBindings takes and clears
 * the bits before calling both adapters when either bit is present. The title, card-machine-on
 * button and guidelines are kept as references and are never bound.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;
import com.melvavik.payments.sdk.screens.terminal.binding.TerminalViewBinding;
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType;

public class FragmentTerminalOnInfoBindingSw600dpImpl extends FragmentTerminalOnInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with no binding expression are mapped by id to slots 3 to 6. The image sits in
        // slot 1, the description in slot 2 and the root layout in slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image_top_guideline, 3);
        sViewsWithIds.put(R.id.image_bottom_guideline, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.card_machine_on_button, 6);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentTerminalOnInfoBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentTerminalOnInfoBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are listed in superclass parameter order, so slot 6 supplies the button and slot 5
        // the title.
        super(bindingComponent, root, 0
            , (TextView) bindings[6]
            , (TextView) bindings[2]
            , (Guideline) bindings[4]
            , (Guideline) bindings[3]
            , (AppCompatImageView) bindings[1]
            , (TextView) bindings[5]
            );
        this.description.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.terminalImage.setTag(null);
        setRootTag(root);
        // The initial full-rebind request means both adapters run once even before any view model
        // is set, receiving null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any earlier bits are replaced; 0x2 is enough because it falls inside the 0x3
                // mask.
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
        // An unknown variable id yields false and no state change.
        if (BR.viewModel == variableId) {
            setViewModel((TerminalViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable TerminalViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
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
            // Taking and zeroing the flags together under the lock keeps bits set during this pass
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        TerminalViewModel viewModel = mViewModel;
        TerminalType viewModelTerminalType = null;

        // Either bit qualifies, e.g. 0x2 & 0x3 = 2 after invalidateAll; with no bits set, nothing
        // is rebound.
        if ((dirtyFlags & 0x3L) != 0) {
            if (viewModel != null) {
                // The terminal type is read once per pass and not observed, so in-place changes
                // need a new setViewModel or invalidateAll call.
                viewModelTerminalType = viewModel.getTerminalType();
            }

            TerminalViewBinding.setTerminalSelectionDescription(this.description, viewModelTerminalType);
            TerminalViewBinding.setTerminalImage(this.terminalImage, viewModelTerminalType);
        }
    }
    // flag 0x1: viewModel changed, flag 0x2: rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
