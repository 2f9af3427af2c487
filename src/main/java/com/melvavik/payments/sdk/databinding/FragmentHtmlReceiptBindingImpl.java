/*
 * Maps fragment_html_receipt into a two-slot array, with the root container at index 0 and the web
 * view at 1. Both go to the base binding, which keeps the root as mainContainer. The html variable
 * arrives through setVariable or setHtml and is only stored. executeBindings touches no view, so
 * the dirty flag just records that a pass is pending between invalidateAll and the next run.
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
 * Binds nothing: ReceiptViewFragment loads the HTML into the web view itself.
 */
public class FragmentHtmlReceiptBindingImpl extends FragmentHtmlReceiptBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root, tagged layout/fragment_html_receipt_0; the other views have ids and
        // no expression.
        sViewsWithIds = new SparseIntArray();
        // Only the web view is found by id; the root is found by its tag.
        sViewsWithIds.put(R.id.html_text, 1);
    }

    public FragmentHtmlReceiptBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: the root plus the web view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentHtmlReceiptBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root is passed up as a field instead of kept here, and no local field is observed.
        super(bindingComponent, root, 0
            , (android.webkit.WebView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // mainContainer is bindings[0], the root, so its tag is cleared before setRootTag stores
        // the binding on it.
        this.mainContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; assigning it drops the all-ones start value.
                mDirtyFlags = 0x1L;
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
        // A non-String value for BR.html fails the cast with ClassCastException; null is stored as
        // is.
        if (BR.html == variableId) {
            setHtml((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHtml(@Nullable String Html) {
        // Only stores the value: no view of this layout reads it.
        this.mHtml = Html;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData is registered, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Leaves the web view content untouched and only clears the pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
