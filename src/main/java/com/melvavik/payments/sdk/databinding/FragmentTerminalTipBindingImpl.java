/*
 * Concrete binding for the default tip layout: it maps the root, the tagged picture and the title,
 * and repaints the picture when the model is replaced or everything is invalidated.
 * setTerminalViewModel stores the model, sets bit 0x1 and schedules a pass, while invalidateAll
 * sets bit 0x2. executeBindings takes and clears the bits under the lock, then passes the model's
 * terminal type to TerminalViewBinding.setTerminalTipImage. Changes inside the model are not
 * observed, so a new type shows only after the model is set again or the binding is invalidated.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;
import com.melvavik.payments.sdk.screens.terminal.binding.TerminalViewBinding;
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType;

/**
 * Binds layout/fragment_terminal_tip: the card machine picture for the tip step follows the
 * terminal view model's terminal type.
 */
public class FragmentTerminalTipBindingImpl extends FragmentTerminalTipBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The picture is bound by tag in slot 1; the title is found by id.
        sViewsWithIds = new SparseIntArray();
        // Slot 2 comes from the id. Slot 1 is filled by mapBindings from the picture's binding
        // tag, so it needs no entry here.
        sViewsWithIds.put(R.id.title, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentTerminalTipBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: root, picture and title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentTerminalTipBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root and the picture carried binding tags and both are cleared; the title had only
        // an id.
        this.mboundView0.setTag(null);
        this.terminalImage.setTag(null);
        setRootTag(root);
        // Starts with 0x2, so the first pass sets the picture even before a model exists, passing
        // a null type.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x2, replacing any earlier bits; 0x2 is inside the 0x3 mask, so the
                // picture is still redone.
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
        if (BR.terminalViewModel == variableId) {
            setTerminalViewModel((TerminalViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTerminalViewModel(@Nullable TerminalViewModel TerminalViewModel) {
        // Stored before the flag is set, so the pass that sees 0x1 reads this model.
        this.mTerminalViewModel = TerminalViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies the property-change listeners registered on this binding.
        notifyPropertyChanged(BR.terminalViewModel);
        // Several sets before the pass runs collapse into one pass that uses the last model.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so edits inside the model never reach this method.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy, then clear under the lock, so a set arriving during the pass raises a fresh
            // flag and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TerminalViewModel terminalViewModel = mTerminalViewModel;
        TerminalType terminalViewModelTerminalType = null;

        // 0x3: a new view model or a full rebind. A null view model leaves the picture as it is.
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: after setTerminalViewModel on a bound screen, dirtyFlags is 0x1 and 0x1 &
            // 0x3 = 1, so the type is read. A pass with dirtyFlags 0 skips the call entirely.
            if (terminalViewModel != null) {
                // read terminalViewModel.terminalType
                terminalViewModelTerminalType = terminalViewModel.getTerminalType();
            }

            // Called even when the type is null, so the adapter receives null and decides the
            // picture for that case.
            TerminalViewBinding.setTerminalTipImage(this.terminalImage, terminalViewModelTerminalType);
        }
    }
    // flag 0x1: terminalViewModel changed, flag 0x2: rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
