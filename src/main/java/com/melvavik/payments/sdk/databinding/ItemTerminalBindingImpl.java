/*
 * Binds a TerminalBinding and a selected flag to a terminal row. Each setter raises its own dirty
 * bit, 0x1 for terminal and 0x2 for selected, while invalidateAll raises 0x4. executeBindings
 * copies and clears the bits under the lock, updating the name only for 0x1 or 0x4 and the radio
 * button only for 0x2 or 0x4. The terminal is also observed, so an all-properties change
 * notification marks it dirty through onFieldChange.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavik.payments.sdk.BR;

public class ItemTerminalBindingImpl extends ItemTerminalBinding {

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
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemTerminalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemTerminalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable local field, id 0, for the terminal.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.RadioButton) bindings[1]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.terminalName.setTag(null);
        this.terminalSelected.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies in both the 0x5 and 0x6 masks, so the first bind sets both the name and
                // the checked state.
                mDirtyFlags = 0x4L;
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
        if (BR.terminal == variableId) {
            setTerminal((com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding) variable);
        }
        else if (BR.selected == variableId) {
            // The value is unboxed, so it must be a non-null Boolean.
            setSelected((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTerminal(@Nullable com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding Terminal) {
        // Moves the observer at local field 0 to the new terminal, so events from a previous
        // terminal no longer mark this binding dirty.
        updateRegistration(0, Terminal);
        this.mTerminal = Terminal;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.terminal);
        super.requestRebind();
    }
    public void setSelected(boolean Selected) {
        this.mSelected = Selected;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.selected);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Id 0 is the terminal registered in setTerminal; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeTerminal((com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTerminal(com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding Terminal, int fieldId) {
        // Only an all-properties notification (BR._all) sets bit 0x1; a single-property
        // notification returns false and leaves the flags unchanged.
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
            // Read-and-clear under the lock, so setter calls during the bind raise new bits and
            // cause another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding terminal = mTerminal;
        boolean selected = mSelected;

        // Example: setSelected alone gives 0x2, and 0x2 & 0x5 = 0, so the name is left as is;
        // setTerminal gives 0x1, which passes.
        if ((dirtyFlags & 0x5L) != 0) {
            com.melvavik.payments.sdk.screens.terminal.binding.TerminalViewBinding.setTerminalName(this.terminalName, terminal);
        }
        // After setSelected the flags are 0x2, and 0x2 & 0x6 = 0x2, so the radio button takes the
        // stored flag.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.terminalSelected, selected);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): terminal
        flag 1 (0x2L): selected
        flag 2 (0x4L): null
    flag mapping end*/
}
