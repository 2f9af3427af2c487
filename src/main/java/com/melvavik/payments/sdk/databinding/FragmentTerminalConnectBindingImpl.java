/*
 * Maps fragment_terminal_connect into a six-slot array: the root at index 0, kept here, and five
 * id'd views passed to the base binding. Five variables, four booleans and a TerminalViewModel,
 * are accepted through setVariable or their setters. No view reads them, so setting one never
 * marks the binding dirty. The single dirty flag only records that a pass is pending between
 * invalidateAll and executeBindings, which clears it and changes no view.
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

/**
 * Binds nothing: TerminalConnectFragment sets the description itself.
 */
public class FragmentTerminalConnectBindingImpl extends FragmentTerminalConnectBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root, tagged layout/fragment_terminal_connect_0; the other views have ids and
        // no expression.
        sViewsWithIds = new SparseIntArray();
        // Indexes 1 to 5 must agree with the casts in the constructor; the two animation views are
        // slots 1 and 2.
        sViewsWithIds.put(R.id.bluetooth_animation, 1);
        sViewsWithIds.put(R.id.loader, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.description, 4);
        sViewsWithIds.put(R.id.image_centre_guideline, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentTerminalConnectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root plus five ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentTerminalConnectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes the views in its own order: animation (1), description (4),
        // guideline (5), loader (2), title (3).
        super(bindingComponent, root, 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (com.airbnb.lottie.LottieAnimationView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores the binding on the root so a bind on that view finds this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The only flag; assigning it replaces the all-ones start value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Variables never set bits here, so after the first pass only invalidateAll makes this
            // true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The Boolean ids are cast and then unboxed by the boolean setters, so a null value for
        // them throws NullPointerException; a null view model is stored as null.
        if (BR.isTablet == variableId) {
            setIsTablet((java.lang.Boolean) variable);
        }
        else if (BR.showTip == variableId) {
            setShowTip((java.lang.Boolean) variable);
        }
        else if (BR.isBluetooth == variableId) {
            setIsBluetooth((java.lang.Boolean) variable);
        }
        else if (BR.isUnknown == variableId) {
            setIsUnknown((java.lang.Boolean) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel) variable);
        }
        else {
            // Unknown ids return false and change nothing.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Neither this setter nor the others call requestRebind, so hasPendingBindings stays as it
     * was.
     */
    @Override
    public void setIsTablet(boolean IsTablet) {
        // Only stores the value: no view of this layout reads it.
        this.mIsTablet = IsTablet;
    }
    @Override
    public void setShowTip(boolean ShowTip) {
        // Only stores the value: no view of this layout reads it.
        this.mShowTip = ShowTip;
    }
    @Override
    public void setIsBluetooth(boolean IsBluetooth) {
        // Only stores the value: no view of this layout reads it.
        this.mIsBluetooth = IsBluetooth;
    }
    @Override
    public void setIsUnknown(boolean IsUnknown) {
        // Only stores the value: no view of this layout reads it.
        this.mIsUnknown = IsUnknown;
    }
    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel ViewModel) {
        // Only stores the value: no view of this layout reads it.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so field changes never request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the pending state without touching any view.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
