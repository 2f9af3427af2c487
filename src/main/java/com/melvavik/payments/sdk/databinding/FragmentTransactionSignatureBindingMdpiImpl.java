/*
 * Maps the mdpi fragment_transaction_signature layout into a five-slot array, passes the views to
 * the parent in its parameter order and then marks itself dirty. The hdpi and sw600dp bindings
 * extend this class, so its slot table serves those layouts too. There are no variables or
 * observed fields, so executeBindings only clears mDirtyFlags, which every method reads or writes
 * under the instance lock.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

/**
 * Binding for fragment_transaction_signature: the signature pad with clear and done. It has no
 * variables. Variant layout-mdpi/fragment_transaction_signature_0.
 */
public class FragmentTransactionSignatureBindingMdpiImpl extends FragmentTransactionSignatureBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root, tagged layout-mdpi/fragment_transaction_signature_0; the other views have ids and
        // no expression.
        sViewsWithIds = new SparseIntArray();
        // These are the slot numbers the private constructor reads: title 1, signature_view 2,
        // clear_button 3, done_button 4. Changing one means changing the matching cast.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.signature_view, 2);
        sViewsWithIds.put(R.id.clear_button, 3);
        sViewsWithIds.put(R.id.done_button, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentTransactionSignatureBindingMdpiImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionSignatureBindingMdpiImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent's order, with clearButton first, so the slots go 3, 4,
        // 2, 1.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (com.melvavik.payments.sdk.screens.transaction.views.SignatureView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Lowers the flags from all ones to 0x1 and asks for a rebind, so hasPendingBindings stays
        // true until that pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Every variable id is refused, since the layout declares none.
        variableSet = false;
            return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
