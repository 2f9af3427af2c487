/*
 * Binds one transaction-error layout to an ErrorBinding and a TransactionViewModel. Changes are
 * marked as bits in mDirtyFlags and applied in executeBindings. Only the error object is observed,
 * as field 0; the view model is read directly for its receipt support when the retry button is
 * styled. The layout has no alternate-action button or guideline, and the amount view shows the
 * error description instead of a transaction amount. Bits 0x1 to 0x10 record inputs, and higher
 * bits are set only inside executeBindings to pick branches.
 */
package com.melvavik.payments.sdk.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.common.binding.ViewBinding;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;
import com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding;
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding;
import com.melvavik.payments.sdk.screens.error.data.ErrorType;

/**
 * The alternateActionButton and guideline fields are null in this layout, so shared code using
 * them must allow null.
 */
public class FragmentTransactionErrorBindingMdpiImpl extends FragmentTransactionErrorBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the container is located by id, into slot 9; the other views are found through
        // their binding tags.
        sViewsWithIds.put(R.id.container, 9);
    }

    public FragmentTransactionErrorBindingMdpiImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots, indexes 0 to 9, which must match the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionErrorBindingMdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field, the error; the container view fills the slot that the other layout
        // leaves null.
        super(bindingComponent, root, 1
            , (android.widget.TextView) null
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) null
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags mapBindings used to find the views.
        this.amount.setTag(null);
        this.bottomCancelButton.setTag(null);
        this.buttonContainer.setTag(null);
        this.contentContainer.setTag(null);
        this.description.setTag(null);
        this.errorImage.setTag(null);
        this.link.setTag(null);
        this.retryButton.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial flags with 0x10 before the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-refresh bit and is part of every input mask in executeBindings.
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
        // Unknown ids return false; a wrong-typed value for a known id fails the cast.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel) variable);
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
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel ViewModel) {
        // The view model is not observed. Its bit 0x2 is in the retry-style mask 0x13 but not in
        // the type, text or visibility masks, so a new view model only restyles the retry button.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        // Registers the new error as field 0 in place of the old one, so its property changes
        // arrive in onChangeError.
        updateRegistration(0, Error);
        this.mError = Error;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.error);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists; any other slot returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        // Type (0x4) reaches masks 0x1d and 0x15; error text (0x8) reaches only 0x1d. So a text
        // change rewrites the two description texts and nothing else.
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
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock so changes made during this pass mark bits
        // for the next rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TransactionViewModel viewModel = mViewModel;
        ErrorBinding error = mError;
        ErrorType bindingDataType = null;
        java.lang.String bindingDataError = null;
        boolean bindingShowingLink = false;
        boolean bindingReceiptError = false;
        boolean bindingDescriptionVisibility = false;
        boolean buttonContainerVisible = false;
        int amountVisibility = 0;
        int descriptionVisibility = 0;
        boolean transactionError = false;
        boolean notTransactionError = false;
        boolean hasSupportedReceiptTypes = false;
        boolean outlinedRetryButton = false;
        Drawable retryButtonBackground = null;
        int retryButtonTextColor = 0;

        // Outer mask 0x1f covers every input bit.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Type and error text are skipped when only the view model changed.
            if (((dirtyFlags & 0x1dL) != 0)) {


                    if (error != null) {
                        // read error.type
                        bindingDataType = error.getType();
                        // read error.error
                        bindingDataError = error.getError();
                    }
            }
            // Read for a new error or full refresh; a null error leaves all flags false.
            // errorDescriptionVisible true hides the amount and shows the description, and false
            // does the reverse.
            if (((dirtyFlags & 0x11L) != 0)) {


                    if (error != null) {
                        // read error.showingLink
                        bindingShowingLink = error.isShowingLink();
                        // read error.receiptError
                        bindingReceiptError = error.isReceiptError();
                        // read error.errorDescriptionVisible
                        bindingDescriptionVisibility = error.isErrorDescriptionVisible();
                    }
                if((dirtyFlags & 0x11L) != 0) {
                    if(bindingDescriptionVisibility) {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x80L;
                    }
                }

                // read !error.showingLink
                buttonContainerVisible = !bindingShowingLink;
                // read error.errorDescriptionVisible ? View.GONE : View.VISIBLE
                amountVisibility = ((bindingDescriptionVisibility) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read error.errorDescriptionVisible ? View.VISIBLE : View.GONE
                descriptionVisibility = ((bindingDescriptionVisibility) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // A null error counts as not a transaction error, which leads to the filled retry
            // button.
            if (((dirtyFlags & 0x13L) != 0)) {


                    if (error != null) {
                        // read error.transactionError
                        transactionError = error.isTransactionError();
                    }
                if (((dirtyFlags & 0x13L) != 0)) {
                    if(transactionError) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                // read !error.transactionError
                notTransactionError = !transactionError;
                // 0x40040 selects the filled style set below, and 0x20020 the branch that uses
                // outlinedRetryButton for background (0x20) and text color (0x20000).
                if((dirtyFlags & 0x13L) != 0) {
                    if(notTransactionError) {
                            dirtyFlags |= 0x40040L;
                    }
                    else {
                            dirtyFlags |= 0x20020L;
                    }
                }
            }
        }
        // Example: hasSupportedReceiptTypes false, or a null view model, makes outlinedRetryButton
        // true, so the button gets rounded_outline_button_states and color_secondary. True gives
        // rounded_button_states and white.
        if ((dirtyFlags & 0x1000L) != 0) {


                if (viewModel != null) {
                    // read viewModel.hasSupportedReceiptTypes()
                    hasSupportedReceiptTypes = viewModel.hasSupportedReceiptTypes();
                }


                // read !viewModel.hasSupportedReceiptTypes()
                outlinedRetryButton = !hasSupportedReceiptTypes;
        }
        if (((dirtyFlags & 0x20020L) != 0)) {


                // read error.transactionError ? !viewModel.hasSupportedReceiptTypes() : false
                if (!transactionError) {
                    outlinedRetryButton = false;
                }
            if((dirtyFlags & 0x20L) != 0) {
                if(outlinedRetryButton) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x20000L) != 0) {
                if(outlinedRetryButton) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x20L) != 0) {
                retryButtonBackground = AppCompatResources.getDrawable(retryButton.getContext(), ((outlinedRetryButton) ? (R.drawable.rounded_outline_button_states) : (R.drawable.rounded_button_states)));
            }
            if ((dirtyFlags & 0x20000L) != 0) {
                retryButtonTextColor = ((outlinedRetryButton) ? (getColorFromResource(retryButton, R.color.color_secondary)) : (getColorFromResource(retryButton, android.R.color.white)));
            }
        }
        // For a non-transaction error the 0x20020 branch did not run, so the filled style is
        // chosen here.
        if ((dirtyFlags & 0x13L) != 0) {


                // read !error.transactionError ? rounded button : outlined-or-rounded button
                if (notTransactionError) {
                    retryButtonBackground = AppCompatResources.getDrawable(retryButton.getContext(), R.drawable.rounded_button_states);
                    retryButtonTextColor = getColorFromResource(retryButton, android.R.color.white);
                }
        }
        else {
            retryButtonTextColor = 0;
            retryButtonBackground = null;
        }
        // batch finished
        if ((dirtyFlags & 0x11L) != 0) {

            this.amount.setVisibility(amountVisibility);
            ViewBinding.setVisibility(this.bottomCancelButton, bindingReceiptError);
            ViewBinding.setVisibility(this.buttonContainer, buttonContainerVisible);
            this.description.setVisibility(descriptionVisibility);
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            // The amount view gets the same description text as the description view, while their
            // visibilities stay opposite.
            ErrorViewBinding.setErrorDescription(this.amount, bindingDataError, bindingDataType);
            ErrorViewBinding.setErrorDescription(this.description, bindingDataError, bindingDataType);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // These depend only on the error type (mask 0x15), so an error-text change skips them.
            ErrorViewBinding.setErrorImage(this.errorImage, bindingDataType);
            ErrorViewBinding.setErrorLink(this.link, bindingDataType);
            ErrorViewBinding.setErrorButton(this.retryButton, bindingDataType);
            ErrorViewBinding.setErrorTitle(this.title, bindingDataType, null);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // Background and text color are applied together under 0x13, the mask that computed
            // them.
            ViewBindingAdapter.setBackground(this.retryButton, retryButtonBackground);
            this.retryButton.setTextColor(retryButtonTextColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
