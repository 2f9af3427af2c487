/*
 * Keeps the title and description texts of fragment_print_error in step with an observed
 * ErrorBinding. setError registers the object as local field 0 and marks it dirty; property
 * changes it reports arrive through onFieldChange and set finer bits; executeBindings reads the
 * bits once and calls ErrorViewBinding only for the views those bits affect. The bits are 0x1 for
 * the error object, 0x4 for its type, 0x8 for its error text and 0x10 for invalidate-all; the view
 * model is stored but drives no view.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentPrintErrorBindingImpl extends FragmentPrintErrorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only views without a binding expression are listed; the title in slot 1 and the
        // description in slot 2 are found by mapBindings through their tags, and slot 0 is the
        // root.
        sViewsWithIds.put(R.id.image_centre_guideline, 3);
        sViewsWithIds.put(R.id.error_image, 4);
        sViewsWithIds.put(R.id.retry_button, 5);
    }

    public FragmentPrintErrorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentPrintErrorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent constructor's parameter order, so description takes slot
        // 2 and errorTitle slot 1 rather than following numeric order.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags that mapBindings used to find the root, description and title views.
        this.constraintLayout.setTag(null);
        this.description.setTag(null);
        this.errorTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the invalidate-all bit; both masks in executeBindings include it, so the
                // first pass fills title and description.
                mDirtyFlags = 0x10L;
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
            setViewModel((com.melvavik.payments.sdk.presentation.printing.PrintViewModel) variable);
        }
        else if (BR.error == variableId) {
            setError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.printing.PrintViewModel ViewModel) {
        // Stored only; no bit is set and no rebind follows, as nothing in this binding reads the
        // view model.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        // Moves the listener from the previous error to this one so later property changes reach
        // onFieldChange; passing null just stops observing.
        updateRegistration(0, Error);
        this.mError = Error;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Lets outside observers of this binding hear that error changed; the rebind requested
        // next then refreshes the views.
        notifyPropertyChanged(BR.error);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true tells ViewDataBinding a rebind is needed; property ids other than the three
     * handled return false and set no bit.
     */
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.type) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.error) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags under the lock means a change made during this pass sets
        // new bits for a later rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvavik.payments.sdk.screens.error.data.ErrorType errorType = null;
        java.lang.String errorError = null;
        com.melvavik.payments.sdk.screens.error.data.ErrorBinding error = mError;

        // Mask 0x1d covers bits 0x1, 0x4, 0x8 and 0x10; for example a lone error-text change gives
        // 0x8 & 0x1d = 0x8, so the error is read again.
        if ((dirtyFlags & 0x1dL) != 0) {



                // With a null error both locals stay null and are still passed to the setters
                // below, so the views are updated from null inputs rather than skipped.
                if (error != null) {
                    // read error.type
                    errorType = error.getType();
                    // read error.error
                    errorError = error.getError();
                }
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding.setErrorDescription(this.description, errorError, errorType);
        }
        // Mask 0x15 leaves out 0x8 because the title depends only on the type: a text-only change
        // gives 0x8 & 0x15 = 0 and is skipped, while a type change gives 0x4 & 0x15 = 0x4 and
        // updates the title.
        if ((dirtyFlags & 0x15L) != 0) {

            com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding.setErrorTitle(this.errorTitle, errorType, null);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
