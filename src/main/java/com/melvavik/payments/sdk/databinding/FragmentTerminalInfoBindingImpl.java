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

public class FragmentTerminalInfoBindingImpl extends FragmentTerminalInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Views found by id rather than by binding tag take the slots after the bound ones (4 to
        // 6); nothing is bound to them.
        sViewsWithIds.put(R.id.image_top_guideline, 4);
        sViewsWithIds.put(R.id.image_bottom_guideline, 5);
        sViewsWithIds.put(R.id.title, 6);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentTerminalInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array: slot 0 is the root, 1 to 3 are the bound views, 4
        // to 6 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentTerminalInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing observable is watched, so onFieldChange always returns false.
        // The casts must follow the base constructor's parameter order, where the bottom guideline
        // comes before the top one.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (Guideline) bindings[5]
            , (Guideline) bindings[4]
            , (TextView) bindings[3]
            , (AppCompatImageView) bindings[1]
            , (TextView) bindings[6]
            );
        // The binding tags have done their job once mapBindings has placed each view, so they are
        // cleared.
        this.description.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pairingInfoButton.setTag(null);
        this.terminalImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: a full rebind covers every pending flag. This also
                // replaces the all-ones field value, so the first pass sees 0x2.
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
            // Read and clear under the lock, so a change arriving during this pass sets a flag
            // again and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        TerminalViewModel viewModel = mViewModel;
        TerminalType viewModelTerminalType = null;

        // 0x3 is 0x1 | 0x2, a viewModel change or a full rebind. A null viewModel passes a null
        // TerminalType to all three adapters.
        if ((dirtyFlags & 0x3L) != 0) {
            if (viewModel != null) {
                viewModelTerminalType = viewModel.getTerminalType();
            }

            TerminalViewBinding.setTerminalInfoDescription(this.description, viewModelTerminalType);
            TerminalViewBinding.setTerminalSelectionCTA(this.pairingInfoButton, viewModelTerminalType);
            TerminalViewBinding.setTerminalPairingImage(this.terminalImage, viewModelTerminalType);
        }
    }
    // flag 0x1: viewModel changed, flag 0x2: rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
