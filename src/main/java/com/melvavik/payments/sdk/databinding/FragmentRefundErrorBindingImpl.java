/*
 * Binds the refund error screen's views to an ErrorBinding and a RefundViewModel through a set of
 * dirty bits. Setters and observable callbacks only OR bits into mDirtyFlags under the instance
 * lock and then request a rebind. executeBindings later takes and clears those bits and writes
 * only the views they affect. The error's type and message feed the title, image, link,
 * description and retry button through ErrorViewBinding adapters, and its flags drive two
 * visibilities. For transaction errors, the view model's receipt support picks an outlined or
 * filled style for the retry button.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentRefundErrorBindingImpl extends FragmentRefundErrorBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the guideline is looked up by id, and it lands at index 8 of the bindings array;
        // mapBindings finds the other bound views from their layout binding tags.
        sViewsWithIds.put(R.id.guideline, 8);
    }

    /**
     * Bit meanings are 0x1 for the error replaced or all of its fields changed, 0x2 for the
     * viewModel replaced, 0x4 for error.type changed, 0x8 for error.error changed and 0x10 for a
     * full invalidate. Higher bits are only set locally inside executeBindings. The all-ones start
     * value is replaced by 0x10 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentRefundErrorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentRefundErrorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            );
        this.bottomCancelButton.setTag(null);
        this.buttonContainer.setTag(null);
        this.contentContainer.setTag(null);
        this.description.setTag(null);
        this.errorImage.setTag(null);
        this.link.setTag(null);
        this.retryButton.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because 0x10 alone matches every mask tested in
                // executeBindings, so the next pass writes all views anyway.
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
            setViewModel((com.melvavik.payments.sdk.presentation.refund.RefundViewModel) variable);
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
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.refund.RefundViewModel ViewModel) {
        // Only bit 0x2 is marked, so the next pass restyles the retry button and nothing else. The
        // view model is not registered as an observable, so changes inside it show only after
        // another setViewModel call or invalidateAll.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        // Registers the new error in observable slot 0, replacing any earlier registration, so its
        // property changes arrive through onFieldChange with localFieldId 0.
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
        switch (localFieldId) {
            case 0 :
                return onChangeError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        // Each known property sets its own bit. For example, BR.error sets only 0x8, which matches
        // mask 0x1d but not 0x11, 0x13 or 0x15, so only the description is rewritten. Unknown
        // property ids return false and cause no rebind.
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
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a setter that runs during this
            // pass sets bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvavik.payments.sdk.presentation.refund.RefundViewModel viewModel = mViewModel;
        com.melvavik.payments.sdk.screens.error.data.ErrorBinding error = mError;
        boolean isShowingLinkError = false;
        com.melvavik.payments.sdk.screens.error.data.ErrorType typeError = null;
        boolean isReceiptError = false;
        boolean isShowingLinkNotError = false;
        java.lang.String errorError = null;
        boolean isTransactionErrorError = false;
        boolean isTransactionErrorNotError = false;
        boolean hasNoSupportedReceiptTypes = false;
        android.graphics.drawable.Drawable retryButtonBackground = null;
        int retryButtonTextColor = 0;

        // 0x1f is the union of the five source bits. The nested masks call only the getters their
        // views need, so a lone setViewModel (0x2) skips the type and message reads.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x1dL) != 0) {
                if (error != null) {
                    // read error.type
                    typeError = error.getType();
                    // read error.error
                    errorError = error.getError();
                }
            }
            if ((dirtyFlags & 0x11L) != 0) {
                if (error != null) {
                    // read error.showingLink
                    isShowingLinkError = error.isShowingLink();
                    // read error.receiptError
                    isReceiptError = error.isReceiptError();
                }
                // read !error.showingLink
                isShowingLinkNotError = !isShowingLinkError;
            }
            if ((dirtyFlags & 0x13L) != 0) {
                if (error != null) {
                    // read error.transactionError
                    isTransactionErrorError = error.isTransactionError();
                }
                // The derived bit 0x400 is set only for transaction errors, which limits the view
                // model read below to that case.
                if((dirtyFlags & 0x13L) != 0) {
                    if(isTransactionErrorError) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                // read !error.transactionError
                isTransactionErrorNotError = !isTransactionErrorError;
                // A transaction error gets 0x2020, whose bits 0x20 and 0x2000 send both the
                // background and the text color through the receipt-support choice below.
                if((dirtyFlags & 0x13L) != 0) {
                    if(isTransactionErrorNotError) {
                            dirtyFlags |= 0x4040L;
                    }
                    else {
                            dirtyFlags |= 0x2020L;
                    }
                }
            }
        }
        // A null viewModel counts as having no supported receipt types.
        if ((dirtyFlags & 0x400L) != 0) {
            boolean hasSupportedReceiptTypes = false;
            if (viewModel != null) {
                // read viewModel.hasSupportedReceiptTypes()
                hasSupportedReceiptTypes = viewModel.hasSupportedReceiptTypes();
            }
            // read !viewModel.hasSupportedReceiptTypes()
            hasNoSupportedReceiptTypes = !hasSupportedReceiptTypes;
        }
        if ((dirtyFlags & 0x2020L) != 0) {
            // a transaction error without receipt support gets the outlined retry button
            if (!isTransactionErrorError) {
                hasNoSupportedReceiptTypes = false;
            }
            if((dirtyFlags & 0x20L) != 0) {
                if(hasNoSupportedReceiptTypes) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x2000L) != 0) {
                if(hasNoSupportedReceiptTypes) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x20L) != 0) {
                // Example: a transaction error whose view model reports no supported receipt types
                // makes hasNoSupportedReceiptTypes true, so the outlined drawable and
                // color_secondary text are chosen. With receipt support, the result is the filled
                // drawable and white text.
                retryButtonBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(retryButton.getContext(), ((hasNoSupportedReceiptTypes) ? (R.drawable.rounded_outline_button_states) : (R.drawable.rounded_button_states)));
            }
            if ((dirtyFlags & 0x2000L) != 0) {
                retryButtonTextColor = ((hasNoSupportedReceiptTypes) ? (getColorFromResource(retryButton, R.color.color_secondary)) : (getColorFromResource(retryButton, android.R.color.white)));
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // Errors that are not transaction errors always get the filled drawable and white
            // text, so only transaction errors can reach the outlined style.
            if (isTransactionErrorNotError) {
                retryButtonBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(retryButton.getContext(), R.drawable.rounded_button_states);
            }
            if (isTransactionErrorNotError) {
                retryButtonTextColor = getColorFromResource(retryButton, android.R.color.white);
            }
        }
        else {
            retryButtonTextColor = 0;
            retryButtonBackground = null;
        }
        if ((dirtyFlags & 0x11L) != 0) {
                // bottomCancelButton follows error.receiptError and buttonContainer follows the
                // negation of error.showingLink; a null error hides neither condition.
                com.melvavik.payments.sdk.common.binding.ViewBinding.setVisibility(this.bottomCancelButton, isReceiptError);
                com.melvavik.payments.sdk.common.binding.ViewBinding.setVisibility(this.buttonContainer, isShowingLinkNotError);
        }
        if ((dirtyFlags & 0x1dL) != 0) {
                // The description is the only view fed the message text, so it alone also reacts
                // to bit 0x8.
                com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding.setErrorDescription(this.description, errorError, typeError);
        }
        // Mask 0x15 leaves out 0x8, so a change to the message alone skips these four adapters.
        if ((dirtyFlags & 0x15L) != 0) {
                com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding.setErrorImage(this.errorImage, typeError);
                com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding.setErrorLink(this.link, typeError);
                com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding.setErrorButton(this.retryButton, typeError);
                com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding.setErrorTitle(this.title, typeError, null);
        }
        // This block runs after setErrorButton, so on a full pass the background and text color
        // written here are the last ones applied to retryButton. A change to the type alone (0x4)
        // does not reach it.
        if ((dirtyFlags & 0x13L) != 0) {
                androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.retryButton, retryButtonBackground);
                this.retryButton.setTextColor(retryButtonTextColor);
        }
    }
}
