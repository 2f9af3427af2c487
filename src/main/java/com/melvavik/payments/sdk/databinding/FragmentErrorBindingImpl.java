/*
 * Turns an error description and a transaction view model into the error screen's visibility,
 * texts, images and retry-button styling. Setters and observed-object callbacks OR bits into
 * mDirtyFlags and request a rebind. executeBindings then takes and clears those bits under the
 * lock, computes only the values whose source bits are set and writes only the views those values
 * feed. Three objects are observed through local slots: 0 the transaction data, 1 the error, 2 the
 * transaction LiveData. Bit 0x400 marks a full refresh and is part of every view-writing mask, so
 * invalidateAll redraws every view.
 */
package com.melvavik.payments.sdk.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency;
import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.common.binding.ViewBinding;
import com.melvavik.payments.sdk.presentation.ViewState;
import com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding;
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;
import com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding;
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding;
import com.melvavik.payments.sdk.screens.error.data.ErrorType;
import com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding;

public class FragmentErrorBindingImpl extends FragmentErrorBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Views found by id instead of by binding tag; only the guideline, which carries no expressions,
   * is listed, and it lands in slot 9 of the bindings array.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.guideline, 9);
  }

  /**
   * Starts with every bit set, but the constructor's invalidateAll immediately replaces it with
   * 0x400.
   */
  private long mDirtyFlags = -1L;

  public FragmentErrorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // mapBindings walks the inflated tree and fills a 10-slot array: tagged views go to the
      // index in their tag, and the id-mapped guideline goes to 9.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private FragmentErrorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // 3 is the number of observed slots, ids 0 to 2 in onFieldChange; slot 0 of the array is the
      // root contentContainer, and the cast order must match the base constructor's parameters.
      super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the binding tags that mapBindings used to find these views; the guideline had no
        // tag, so it is skipped.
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
        // Marks the whole binding dirty, so the first executeBindings pass fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are assigned rather than ORed, because 0x400 alone already triggers
                // every write block.
                mDirtyFlags = 1024L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any dirty bit, including a derived one, counts as a pending binding.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.receiptViewModel == variableId) {
            setReceiptViewModel((com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel) variable);
        }
        else if (BR.error == variableId) {
            setError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel) variable);
        }
        else if (BR.canSendReceipt == variableId) {
            setCanSendReceipt((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setReceiptViewModel(@Nullable ReceiptViewModel ReceiptViewModel) {
        // Only stores the reference: no dirty bit is set, no rebind is requested, and
        // executeBindings never reads this field, so no view changes.
        this.mReceiptViewModel = ReceiptViewModel;
    }
    @Override
    public void setError(@Nullable ErrorBinding Error) {
        // Moves observation slot 1 to the new error object, so that object's property changes now
        // reach onChangeError.
        updateRegistration(1, Error);
        this.mError = Error;
        synchronized(this) {
            // 0x2 is the error bit; it is included in every mask that reads the error.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.error);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable TransactionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x20 belongs to both 0x422 (retry styling) and 0x4e5 (amount), so both are
            // recomputed for a new view model.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setCanSendReceipt(@Nullable Boolean CanSendReceipt) {
        // Like setReceiptViewModel, this only stores the value; executeBindings does not read it.
        this.mCanSendReceipt = CanSendReceipt;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the slot number passed to updateRegistration or
        // updateLiveDataRegistration; returning true tells the framework to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTransactionData((com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding) object, fieldId);
            case 1 :
                return onChangeError((com.melvavik.payments.sdk.screens.error.data.ErrorBinding) object, fieldId);
            case 2 :
                return onChangeViewModelTransaction((androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>>) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-object change sets 0x1, and single totalInCents or currency changes set 0x40 or
     * 0x80; all three fall inside the 0x4e5 amount mask.
     */
    private boolean onChangeViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding ViewModelTransactionData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.totalInCents) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.currency) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * _all sets the general error bit 0x2; a type change sets 0x100, which feeds the title, image,
     * link, button and description (masks 0x502 and 0x702); a text change sets 0x200, which feeds
     * only the description (0x702).
     */
    private boolean onChangeError(com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.type) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.error) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only whole-value changes matter here: 0x4 re-reads the data and re-registers slot 0 on the
     * new data object.
     */
    private boolean onChangeViewModelTransaction(androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> ViewModelTransaction, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change that arrives during this pass sets fresh
        // bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String errorError = null;
        ErrorType errorType = null;
        boolean errorIsTransactionError = false;
        ErrorBinding error = mError;
        boolean errorIsShowingLink = false;
        boolean viewModelHasSupportedReceiptTypes = false;
        TransactionViewModel viewModel = mViewModel;
        boolean buttonContainerVisibility = false;
        boolean retryButtonIsOutline = false;
        boolean errorIsNotTransactionError = false;
        boolean errorDescriptionVisibility = false;
        int descriptionVisibility = 0;
        int amountVisibility = 0;
        LiveData<ViewState<ATransactionBinding>> viewModelTransaction = null;
        Long viewModelTransactionDataTotalInCents = null;
        ATransactionBinding viewModelTransactionData = null;
        boolean errorIsReceiptError = false;
        OnoCurrency viewModelTransactionDataCurrency = null;
        ViewState<ATransactionBinding> viewModelTransactionGetValue = null;
        Drawable retryButtonBackground = null;
        int retryButtonTransactionErrorTextColor = 0;
        int retryButtonTextColor = 0;

        // 0x702 covers a full refresh, a new error, or a change to its type or text; with a null
        // error both stay null and are passed on as null.
        if ((dirtyFlags & 0x702L) != 0) {
                if (error != null) {
                    // read error.type
                    errorType = error.getType();
                    // read error.error
                    errorError = error.getError();
                }
        }
        // With a null error all three flags stay false, so the description is hidden, the amount
        // and button container are shown, and the cancel button's visibility flag is false.
        if ((dirtyFlags & 0x402L) != 0) {
                if (error != null) {
                    // read error.showingLink
                    errorIsShowingLink = error.isShowingLink();
                    // read error.receiptError
                    errorIsReceiptError = error.isReceiptError();
                    // read error.errorDescriptionVisible
                    errorDescriptionVisibility = error.isErrorDescriptionVisible();
                }
            if((dirtyFlags & 0x402L) != 0) {
                if(errorDescriptionVisibility) {
                        dirtyFlags |= 0x404000L;
                }
                else {
                        dirtyFlags |= 0x202000L;
                }
            }
                // read !error.showingLink
                buttonContainerVisibility = !errorIsShowingLink;
                // the amount is shown only while the error description is hidden
                amountVisibility = errorDescriptionVisibility ? View.GONE : View.VISIBLE;
                // The description and the amount are mutually exclusive: exactly one of them is
                // VISIBLE.
                descriptionVisibility = errorDescriptionVisibility ? View.VISIBLE : View.GONE;
        }
        // Retry styling depends on both the error kind and the view model, hence the mask 0x422; a
        // null error counts as not a transaction error.
        if ((dirtyFlags & 0x422L) != 0) {
                if (error != null) {
                    // read error.transactionError
                    errorIsTransactionError = error.isTransactionError();
                }
            if((dirtyFlags & 0x422L) != 0) {
                if(errorIsTransactionError) {
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x20000L;
                }
            }
                // read !error.transactionError
                errorIsNotTransactionError = !errorIsTransactionError;
            // A non-transaction error adds 0x1000 and 0x1000000, and a transaction error adds
            // 0x800 and 0x800000; below, 0x800 selects the background and 0x800000 the text color,
            // and the 0x40000 set above enables the receipt-type check.
            if((dirtyFlags & 0x422L) != 0) {
                if(errorIsNotTransactionError) {
                        dirtyFlags |= 0x1001000L;
                }
                else {
                        dirtyFlags |= 0x800800L;
                }
            }
        }
        // Follows viewModel.transaction.value.data; any null link leaves the total and the
        // currency null. Both slots are re-registered, so observation moves to the current
        // LiveData and data object.
        if ((dirtyFlags & 0x4e5L) != 0) {
                if (viewModel != null) {
                    // read viewModel.transaction
                    viewModelTransaction = viewModel.getTransaction();
                }
            updateLiveDataRegistration(2, viewModelTransaction);

            if (viewModelTransaction != null) {
                // read viewModel.transaction.value
                viewModelTransactionGetValue = viewModelTransaction.getValue();
            }

                if (viewModelTransactionGetValue != null) {
                    // read viewModel.transaction.value.data
                    viewModelTransactionData = viewModelTransactionGetValue.getData();
                }
            updateRegistration(0, viewModelTransactionData);

                if (viewModelTransactionData != null) {
                    // read viewModel.transaction.value.data.currency
                    viewModelTransactionDataCurrency = viewModelTransactionData.getCurrency();
                    // read viewModel.transaction.value.data.totalInCents
                    viewModelTransactionDataTotalInCents = viewModelTransactionData.getTotalInCents();
                }
        }
        // Reached only for a transaction error: a view model with no supported receipt types, or a
        // null view model, makes the outline style true.
        if ((dirtyFlags & 0x40000L) != 0) {
                if (viewModel != null) {
                    // read viewModel.hasSupportedReceiptTypes
                    viewModelHasSupportedReceiptTypes = viewModel.hasSupportedReceiptTypes();
                }
                // read !viewModel.hasSupportedReceiptTypes
                retryButtonIsOutline = !viewModelHasSupportedReceiptTypes;
        }
        // Example: a transaction error whose view model reports no supported receipt types yields
        // rounded_outline_button_states with color_secondary text; with supported types it yields
        // rounded_button_states with white text.
        if ((dirtyFlags & 0x800800L) != 0) {
            if (!errorIsTransactionError) {
                retryButtonIsOutline = false;
            }
            if((dirtyFlags & 0x800L) != 0) {
                if(retryButtonIsOutline) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if((dirtyFlags & 0x800000L) != 0) {
                if(retryButtonIsOutline) {
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x800L) != 0) {
                retryButtonBackground = AppCompatResources.getDrawable(retryButton.getContext(),
                        retryButtonIsOutline ? R.drawable.rounded_outline_button_states : R.drawable.rounded_button_states);
            }
            if ((dirtyFlags & 0x800000L) != 0) {
                retryButtonTransactionErrorTextColor = retryButtonIsOutline
                        ? getColorFromResource(retryButton, R.color.color_secondary)
                        : getColorFromResource(retryButton, android.R.color.white);
            }
        }
        // A non-transaction error always gets the filled drawable and white text; a transaction
        // error keeps the drawable chosen above and takes its matching color.
        if ((dirtyFlags & 0x422L) != 0) {
            if (errorIsNotTransactionError) {
                retryButtonBackground = AppCompatResources.getDrawable(retryButton.getContext(), R.drawable.rounded_button_states);
            }
            retryButtonTextColor = errorIsNotTransactionError ? getColorFromResource(retryButton, android.R.color.white) : retryButtonTransactionErrorTextColor;
        }
        else {
            retryButtonBackground = null;
        }

        if ((dirtyFlags & 0x402L) != 0) {
            // The visibility values are applied together, since all of them come from the same
            // error flags.
            this.amount.setVisibility(amountVisibility);
            ViewBinding.setVisibility(this.bottomCancelButton, (errorIsReceiptError));
            ViewBinding.setVisibility(this.buttonContainer, (buttonContainerVisibility));
            this.description.setVisibility(descriptionVisibility);
        }
        if ((dirtyFlags & 0x4e5L) != 0) {
            // The formatting of cents and currency belongs to TransactionViewBinding; null values
            // from a missing transaction are passed through unchanged.
            TransactionViewBinding.setCurrencyAmount(this.amount, viewModelTransactionDataTotalInCents, viewModelTransactionDataCurrency);
        }
        if ((dirtyFlags & 0x702L) != 0) {
            // The description needs both the error text and the type, so it reruns when either bit
            // (0x200 or 0x100) is set.
            ErrorViewBinding.setErrorDescription(this.description, errorError, errorType);
        }
        // The mask 0x502 leaves out 0x200, so a change only to the error text does not redo the
        // image, link, button and title.
        if ((dirtyFlags & 0x502L) != 0) {
            ErrorViewBinding.setErrorImage(this.errorImage, (errorType) /* error.type */);
            ErrorViewBinding.setErrorLink(this.link, (errorType) /* error.type */);
            ErrorViewBinding.setErrorButton(this.retryButton, (errorType) /* error.type */);
            ErrorViewBinding.setErrorTitle(this.title, (errorType) /* error.type */, null);
        }
        if ((dirtyFlags & 0x422L) != 0) {
            // The background and the text color are written together, so the pair always comes
            // from the same styling decision.
            ViewBindingAdapter.setBackground(this.retryButton, retryButtonBackground);
            this.retryButton.setTextColor(retryButtonTextColor);
        }
    }
}
