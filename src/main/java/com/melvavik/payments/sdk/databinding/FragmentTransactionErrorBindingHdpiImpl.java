/*
 * Binds one transaction-error layout to a TransactionViewModel and an ErrorBinding, and updates
 * only the views whose inputs changed. Setters and onFieldChange just set bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits and reads the error flags,
 * the view model's receipt support and the amount held in viewModel.transaction. It then applies
 * visibility, text, images, the amount and the retry-button style. The low nine bits (0x1 to
 * 0x100) record inputs; bits from 0x200 upward are set only inside executeBindings to pick
 * branches.
 */
package com.melvavik.payments.sdk.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency;
import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.common.binding.ViewBinding;
import com.melvavik.payments.sdk.presentation.ViewState;
import com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;
import com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding;
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding;
import com.melvavik.payments.sdk.screens.error.data.ErrorType;
import com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding;

/**
 * Holds eleven mapped views, including an alternate-action button and a guideline; the container
 * field is left null in this layout.
 */
public class FragmentTransactionErrorBindingHdpiImpl extends FragmentTransactionErrorBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the guideline is located by id, into slot 10; mapBindings finds the other views
        // through their binding tags.
        sViewsWithIds.put(R.id.guideline, 10);
    }

    public FragmentTransactionErrorBindingHdpiImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 11-slot array whose indexes must match the casts passed to super in
        // the private constructor, or the view fields get the wrong views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionErrorBindingHdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three fields are observed: 0 is the transaction LiveData, 1 is the transaction data and
        // 2 is the error. This layout has no container view, so container is null here.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) null
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags mapBindings used to locate each view.
        this.alternateActionButton.setTag(null);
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
        // Replaces the all-ones initial value of mDirtyFlags with 0x100, so the first
        // executeBindings runs every input branch.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is the full-refresh bit and is included in every input mask tested in
                // executeBindings, so this one bit forces every read and every view update.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means some input changed after executeBindings last cleared the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown variable ids return false and change nothing; a value of the wrong type for a
        // known id fails the cast with ClassCastException.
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
        // The view model object itself is not registered as an observed field; only its
        // transaction LiveData is, during executeBindings.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in the amount mask 0x13b and the retry-style mask 0x10c, so a new view
            // model rereads the amount chain and restyles the retry button.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        // Registers the new error as observed field 2 in place of the previous one, so its
        // property notifications arrive in onChangeError.
        updateRegistration(2, Error);
        this.mError = Error;
        synchronized(this) {
            // Bit 0x4 is in every error-related mask, so a new error object refreshes all
            // error-driven views.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.error);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true tells the base class a rebind is needed; slots other than 0, 1 and 2
        // return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTransaction((androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>>) object, fieldId);
            case 1 :
                return onChangeViewModelTransactionData((com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding) object, fieldId);
            case 2 :
                return onChangeError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTransaction(androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> ViewModelTransaction, int fieldId) {
        // Only a whole-object change is tracked for the LiveData; it sets 0x1 so the amount chain
        // is reread, and other field ids are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding ViewModelTransactionData, int fieldId) {
        // totalInCents and currency get their own bits (0x10, 0x20), both inside mask 0x13b, so a
        // change to either reformats the amount; other property ids return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.totalInCents) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.currency) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        // Type (0x40) and error text (0x80) are narrower than 0x4: a type change reaches masks
        // 0x1c4 and 0x144 only, and a text change only 0x1c4, so neither rereads visibility or
        // retry styling.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.type) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.error) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a change arriving during this pass sets
        // fresh bits for the next rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variables are read once into locals, and the whole pass uses that pair.
        TransactionViewModel viewModel = mViewModel;
        ErrorBinding error = mError;
        LiveData<ViewState<ATransactionBinding>> viewModelTransaction = null;
        ViewState<ATransactionBinding> viewModelTransactionGetValue = null;
        ATransactionBinding viewModelTransactionDataGetData = null;
        OnoCurrency viewModelTransactionDataCurrency = null;
        java.lang.Long viewModelTransactionDataTotalInCents = null;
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

        // Amount chain, run when the view model, its LiveData, the held data, totalInCents,
        // currency or full refresh changed (mask 0x13b).
        if ((dirtyFlags & 0x13bL) != 0) {


                if (viewModel != null) {
                    // read viewModel.transaction
                    viewModelTransaction = viewModel.getTransaction();
                }
            // Re-registers field 0 on the current LiveData even when it is null, which detaches
            // the observer from a LiveData that is no longer current.
            updateLiveDataRegistration(0, viewModelTransaction);


            if (viewModelTransaction != null) {
                // read viewModel.transaction.getValue()
                viewModelTransactionGetValue = viewModelTransaction.getValue();
            }


                if (viewModelTransactionGetValue != null) {
                    // read viewModel.transaction.getValue().getData()
                    viewModelTransactionDataGetData = viewModelTransactionGetValue.getData();
                }
            // Observes the current transaction data as field 1 so totalInCents and currency
            // notifications arrive. If the view model, the LiveData, its value or its data is
            // null, both amount inputs stay null.
            updateRegistration(1, viewModelTransactionDataGetData);


            if (viewModelTransactionDataGetData != null) {
                // read viewModel.transaction.getValue().getData().currency
                viewModelTransactionDataCurrency = viewModelTransactionDataGetData.getCurrency();
                // read viewModel.transaction.getValue().getData().totalInCents
                viewModelTransactionDataTotalInCents = viewModelTransactionDataGetData.getTotalInCents();
            }
        }
        if ((dirtyFlags & 0x1ccL) != 0) {


            // Type and error text are read for a new error, a type change, a text change or full
            // refresh (0x1c4), but not when only the view model changed.
            if (((dirtyFlags & 0x1c4L) != 0)) {


                    if (error != null) {
                        // read error.type
                        bindingDataType = error.getType();
                        // read error.error
                        bindingDataError = error.getError();
                    }
            }
            // Visibility flags are read only for a new error or full refresh; with a null error
            // all stay false. Example: errorDescriptionVisible true gives amount GONE and
            // description VISIBLE, and false gives the reverse, so exactly one of the two shows.
            if (((dirtyFlags & 0x104L) != 0)) {


                    if (error != null) {
                        // read error.showingLink
                        bindingShowingLink = error.isShowingLink();
                        // read error.receiptError
                        bindingReceiptError = error.isReceiptError();
                        // read error.errorDescriptionVisible
                        bindingDescriptionVisibility = error.isErrorDescriptionVisible();
                    }
                if((dirtyFlags & 0x104L) != 0) {
                    if(bindingDescriptionVisibility) {
                            dirtyFlags |= 0x40000L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 0x800L;
                    }
                }

                // read !error.showingLink
                buttonContainerVisible = !bindingShowingLink;
                // read error.errorDescriptionVisible ? View.GONE : View.VISIBLE
                amountVisibility = ((bindingDescriptionVisibility) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read error.errorDescriptionVisible ? View.VISIBLE : View.GONE
                descriptionVisibility = ((bindingDescriptionVisibility) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Retry styling is recomputed for a new error, a new view model or full refresh (mask
            // 0x10c).
            if (((dirtyFlags & 0x10cL) != 0)) {


                    if (error != null) {
                        // read error.transactionError
                        transactionError = error.isTransactionError();
                    }
                if (((dirtyFlags & 0x10cL) != 0)) {
                    if(transactionError) {
                            // 0x10000 marks a transaction error, which needs the view model's
                            // receipt support below; 0x8000 marks the other case.
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }


                // read !error.transactionError
                notTransactionError = !transactionError;
                // 0x400400 sends a non-transaction error to the filled button set below. 0x200200
                // selects the branch that derives background (0x200) and text color (0x200000)
                // from outlinedRetryButton.
                if((dirtyFlags & 0x10cL) != 0) {
                    if(notTransactionError) {
                            dirtyFlags |= 0x400400L;
                    }
                    else {
                            dirtyFlags |= 0x200200L;
                    }
                }
            }
        }
        // For transaction errors only: a view model without supported receipt types makes the
        // retry button outlined, and a null view model counts as having none.
        if ((dirtyFlags & 0x10000L) != 0) {


                if (viewModel != null) {
                    // read viewModel.hasSupportedReceiptTypes()
                    hasSupportedReceiptTypes = viewModel.hasSupportedReceiptTypes();
                }


                // read !viewModel.hasSupportedReceiptTypes()
                outlinedRetryButton = !hasSupportedReceiptTypes;
        }
        // Example: transactionError true with hasSupportedReceiptTypes false gives
        // outlinedRetryButton true, so the button gets rounded_outline_button_states and
        // color_secondary text. With receipt types supported it gets rounded_button_states and
        // white text.
        if (((dirtyFlags & 0x200200L) != 0)) {


                // read error.transactionError ? !viewModel.hasSupportedReceiptTypes() : false
                if (!transactionError) {
                    outlinedRetryButton = false;
                }
            if((dirtyFlags & 0x200L) != 0) {
                if(outlinedRetryButton) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x200000L) != 0) {
                if(outlinedRetryButton) {
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x200L) != 0) {
                retryButtonBackground = AppCompatResources.getDrawable(retryButton.getContext(), ((outlinedRetryButton) ? (R.drawable.rounded_outline_button_states) : (R.drawable.rounded_button_states)));
            }
            if ((dirtyFlags & 0x200000L) != 0) {
                retryButtonTextColor = ((outlinedRetryButton) ? (getColorFromResource(retryButton, R.color.color_secondary)) : (getColorFromResource(retryButton, android.R.color.white)));
            }
        }
        // For a non-transaction error the 0x200200 branch did not run, so the filled style
        // (rounded_button_states, white text) is chosen here.
        if ((dirtyFlags & 0x10cL) != 0) {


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
        if ((dirtyFlags & 0x144L) != 0) {

            // These views depend only on the error type (mask 0x144), so an error-text change
            // skips them; a null error passes a null type.
            ErrorViewBinding.setAlternateActionButton(this.alternateActionButton, bindingDataType);
            ErrorViewBinding.setErrorImage(this.errorImage, bindingDataType);
            ErrorViewBinding.setErrorLink(this.link, bindingDataType);
            ErrorViewBinding.setErrorButton(this.retryButton, bindingDataType);
            ErrorViewBinding.setErrorTitle(this.title, bindingDataType, null);
        }
        if ((dirtyFlags & 0x104L) != 0) {

            // Visibility is applied under the same mask 0x104 that read its flags.
            this.amount.setVisibility(amountVisibility);
            ViewBinding.setVisibility(this.bottomCancelButton, bindingReceiptError);
            ViewBinding.setVisibility(this.buttonContainer, buttonContainerVisible);
            this.description.setVisibility(descriptionVisibility);
        }
        if ((dirtyFlags & 0x13bL) != 0) {

            // Formats the amount from totalInCents and currency, both null when any link from the
            // view model to the transaction data is missing.
            TransactionViewBinding.setCurrencyAmount(this.amount, viewModelTransactionDataTotalInCents, viewModelTransactionDataCurrency);
        }
        if ((dirtyFlags & 0x1c4L) != 0) {

            // The description depends on both the error text and the type, so either change
            // rewrites it.
            ErrorViewBinding.setErrorDescription(this.description, bindingDataError, bindingDataType);
        }
        if ((dirtyFlags & 0x10cL) != 0) {

            // Background and text color are written together under 0x10c, the mask that computed
            // them.
            ViewBindingAdapter.setBackground(this.retryButton, retryButtonBackground);
            this.retryButton.setTextColor(retryButtonTextColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
