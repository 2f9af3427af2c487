/*
 * Binds the large-screen transaction error layout to a TransactionViewModel and an ErrorBinding.
 * Changes are recorded as bits in one shared dirty-flag field and applied to the views in a single
 * batched pass. setViewModel, setError and the onChange handlers only set bits under the object
 * lock and request a rebind. executeBindings later takes and clears the bits, re-reads only the
 * data whose bits are set, and pushes the results through the ErrorViewBinding, ViewBinding and
 * TransactionViewBinding adapters. The transaction LiveData and its data object are re-registered
 * on every pass in slots 0 and 1, while the error object is registered in slot 2 when it is set.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.common.binding.ViewBinding;
import com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding;

/**
 * Dirty bits: 0x1 is the transaction LiveData, 0x2 its data object, 0x4 the error object, 0x8 the
 * view model, 0x10 totalInCents, 0x20 currency, 0x40 the error type, 0x80 the error text and 0x100
 * full invalidation. Larger bits are only set on the local copy inside executeBindings, to record
 * which branch a derived value took.
 */
public class FragmentTransactionErrorBindingSw600dpImpl extends FragmentTransactionErrorBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The guideline has an id but no binding tag, so mapBindings is told to place it at index
        // 10 of the bindings array.
        sViewsWithIds.put(R.id.guideline, 10);
    }

    public FragmentTransactionErrorBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the array size: ten tagged views at indexes 0 to 9 plus the guideline at 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentTransactionErrorBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 3 matches the three observed slots handled in onFieldChange.
        // The fifth view argument is null, so the base field it fills stays null with this layout.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , null
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tag each tagged view carried so mapBindings could find it.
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
        // Links the root view to this binding, so a later bind on the same view finds this
        // instance.
        setRootTag(root);
        // Schedules the first full pass, so the views get defaults even before any variable is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 lies inside every mask executeBindings tests, so the next pass recomputes
                // every view. Assigning instead of OR-ing is enough because a full pass covers
                // every other bit.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from a setter call until the scheduled pass has taken the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only viewModel and error ids are recognized; any other id returns false and changes
        // nothing.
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
        // No listener is placed on the view model itself. Its transaction LiveData is registered
        // during executeBindings, so bit 0x8 must trigger a pass to move that observer.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error) {
        // Observing the new error in slot 2 routes its property changes through onFieldChange case
        // 2. Passing null drops the listener on the previous error.
        updateRegistration(2, Error);
        this.mError = Error;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.error);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration or
        // updateLiveDataRegistration. A true result makes the base class schedule a rebind; false
        // ignores the event.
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
        // A LiveData emission arrives as BR._all, so this branch is the only way bit 0x1 is set.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding ViewModelTransactionData, int fieldId) {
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
        synchronized(this) {
            // Copying and zeroing under the lock means a change arriving mid-pass sets a fresh bit
            // and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when a source is null. For example, a null error leaves
        // errorHasTransactionError false, which gives a filled retry button with white text, a
        // visible amount, a hidden description and a shown button container.
        java.lang.String errorError = null;
        android.graphics.drawable.Drawable retryButtonBackground = null;
        com.melvavik.ono.common.modules.transaction.enums.OnoCurrency transactionCurrency = null;
        java.lang.Long transactionTotalInCents = null;
        int retryButtonTextColor = 0;
        com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel viewModel = mViewModel;
        com.melvavik.payments.sdk.screens.error.data.ErrorBinding error = mError;
        boolean transactionHasSupportedReceiptTypes = false;
        com.melvavik.payments.sdk.screens.error.data.ErrorType errorType = null;
        boolean errorHasTransactionError = false;
        boolean errorNotTransactionError = false;
        boolean retryButtonOutlined = false;
        boolean errorReceiptError = false;
        boolean errorDescriptionVisible = false;
        boolean buttonContainerVisible = false;
        int amountVisibility = 0;
        int descriptionVisibility = 0;
        com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding transactionData = null;
        boolean errorIsShowingLink = false;
        androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> viewModelTransaction = null;

        // 0x13b covers invalidation, the view model, the LiveData, the data object, the total and
        // the currency.
        if ((dirtyFlags & 0x13bL) != 0) {



                if (viewModel != null) {
                    // read ViewModel.transaction
                    viewModelTransaction = viewModel.getTransaction();
                }
                // Re-registering on every pass moves the observer if the view model returns a
                // different LiveData. A null view model passes null and drops the observer.
                updateLiveDataRegistration(0, viewModelTransaction);


                if (viewModelTransaction != null) {
                    // read ViewModel.transaction.getValue()
                    com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding> viewModelTransactionGetValue = viewModelTransaction.getValue();
                    // read ViewModel.transaction.getValue().getData()
                    transactionData = (viewModelTransactionGetValue != null ? viewModelTransactionGetValue.getData() : null);
                }
                // Observing the data object in slot 1 lets totalInCents and currency updates
                // trigger a pass without a new LiveData emission.
                updateRegistration(1, transactionData);


                if (transactionData != null) {
                    // read ViewModel.transaction.getValue().getData().getCurrency()
                    transactionCurrency = transactionData.getCurrency();
                    // read ViewModel.transaction.getValue().getData().getTotalInCents()
                    transactionTotalInCents = transactionData.getTotalInCents();
                }
        }
        if ((dirtyFlags & 0x1ccL) != 0) {

                // 0x1c4 covers the error object, its type, its text and invalidation. Type and
                // text are read together because setErrorDescription needs both.
                if ((dirtyFlags & 0x1c4L) != 0) {
                    if (error != null) {
                        // read error.type
                        errorType = error.getType();
                        // read error.error
                        errorError = error.getError();
                    }
                }
                if ((dirtyFlags & 0x104L) != 0) {
                    if (error != null) {
                        // read error.showingLink
                        errorIsShowingLink = error.isShowingLink();
                        // read error.receiptError
                        errorReceiptError = error.isReceiptError();
                        // read error.errorDescriptionVisible
                        errorDescriptionVisible = error.isErrorDescriptionVisible();
                    }
                        if (errorDescriptionVisible) {
                                dirtyFlags |= 0x41000L;
                        }
                        else {
                                dirtyFlags |= 0x20800L;
                        }
                    // The button row is hidden while the error shows a link.
                    buttonContainerVisible = !errorIsShowingLink;
                    // the amount is hidden while the error description is shown
                    amountVisibility = ((errorDescriptionVisible) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    descriptionVisibility = ((errorDescriptionVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }

                // 0x10c includes the view-model bit because the outlined retry style also depends
                // on viewModel.hasSupportedReceiptTypes().
                if ((dirtyFlags & 0x10cL) != 0) {
                    if (error != null) {
                        // read error.transactionError
                        errorHasTransactionError = error.isTransactionError();
                    }
                    if ((dirtyFlags & 0x10cL) != 0) {
                            if (errorHasTransactionError) {
                                    // 0x10000 marks a transaction error and gates the receipt-type
                                    // query below.
                                    dirtyFlags |= 0x10000L;
                            }
                            else {
                                    dirtyFlags |= 0x8000L;
                            }
                    }
                    // read !error.transactionError
                    errorNotTransactionError = !errorHasTransactionError;
                    if ((dirtyFlags & 0x10cL) != 0) {
                            if (errorNotTransactionError) {
                                    // In the transaction-error case, the 0x200 and 0x200000 parts
                                    // gate the background choice and the text-colour choice below.
                                    // Non-transaction errors are styled in the later 0x10c block
                                    // instead.
                                    dirtyFlags |= 0x400400L;
                            }
                            else {
                                    dirtyFlags |= 0x200200L;
                            }
                    }
                }
        }
        // This is only queried for transaction errors. The view model is not observed, so a change
        // in its answer appears only after a view-model change, an error change or an invalidation
        // triggers a pass.
        if ((dirtyFlags & 0x10000L) != 0) {

                if (viewModel != null) {
                    // read ViewModel.hasSupportedReceiptTypes()
                    transactionHasSupportedReceiptTypes = viewModel.hasSupportedReceiptTypes();
                }
            // read !ViewModel.hasSupportedReceiptTypes()
            retryButtonOutlined = !transactionHasSupportedReceiptTypes;
        }

        if ((dirtyFlags & 0x200200L) != 0) {

                // only transaction errors can use the outlined retry button
                if (!errorHasTransactionError) {
                    retryButtonOutlined = false;
                }
                if ((dirtyFlags & 0x200L) != 0) {
                        if (retryButtonOutlined) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                }
                if ((dirtyFlags & 0x200000L) != 0) {
                        if (retryButtonOutlined) {
                                dirtyFlags |= 0x100000L;
                        }
                        else {
                                dirtyFlags |= 0x80000L;
                        }
                }
                if ((dirtyFlags & 0x200L) != 0) {

                        // Example: a transaction error with hasSupportedReceiptTypes() false gives
                        // retryButtonOutlined true, so the button gets
                        // rounded_outline_button_states. If the method returns true, the button
                        // gets rounded_button_states.
                        retryButtonBackground = AppCompatResources.getDrawable(retryButton.getContext(), ((retryButtonOutlined) ? (R.drawable.rounded_outline_button_states) : (R.drawable.rounded_button_states)));
                }
                if ((dirtyFlags & 0x200000L) != 0) {

                        // The same flag picks the text colour: color_secondary for the outlined
                        // button and white for the filled one.
                        retryButtonTextColor = ((retryButtonOutlined) ? (getColorFromResource(retryButton, R.color.color_secondary)) : (getColorFromResource(retryButton, android.R.color.white)));
                }
        }
        if ((dirtyFlags & 0x10cL) != 0) {

                // Non-transaction errors, including a null error, always get the filled background
                // and white text.
                if (errorNotTransactionError) {
                    retryButtonBackground = AppCompatResources.getDrawable(retryButton.getContext(), R.drawable.rounded_button_states);
                }
                if (errorNotTransactionError) {
                    retryButtonTextColor = getColorFromResource(retryButton, android.R.color.white);
                }
        }
        if ((dirtyFlags & 0x144L) != 0) {

            // The adapters pick the image, title, link, retry and alternate buttons from the error
            // type, which may be null.
            ErrorViewBinding.setAlternateActionButton(this.alternateActionButton, errorType);
            ErrorViewBinding.setErrorImage(this.errorImage, errorType);
            ErrorViewBinding.setErrorLink(this.link, errorType);
            ErrorViewBinding.setErrorButton(this.retryButton, errorType);
            ErrorViewBinding.setErrorTitle(this.title, errorType, null);
        }
        if ((dirtyFlags & 0x104L) != 0) {

            this.amount.setVisibility(amountVisibility);
            // The bottom cancel button is shown only for receipt errors.
            ViewBinding.setVisibility(this.bottomCancelButton, errorReceiptError);
            ViewBinding.setVisibility(this.buttonContainer, buttonContainerVisible);
            this.description.setVisibility(descriptionVisibility);
        }
        if ((dirtyFlags & 0x13bL) != 0) {

            // Runs under the same mask used to read the values, so the amount text always reflects
            // the latest total and currency, even when both are null.
            com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding.setCurrencyAmount(this.amount, transactionTotalInCents, transactionCurrency);
        }
        if ((dirtyFlags & 0x1c4L) != 0) {

            ErrorViewBinding.setErrorDescription(this.description, errorError, errorType);
        }
        if ((dirtyFlags & 0x10cL) != 0) {

            // Background and text colour are applied together under one mask, so the two always
            // come from the same pass.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.retryButton, retryButtonBackground);
            this.retryButton.setTextColor(retryButtonTextColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
