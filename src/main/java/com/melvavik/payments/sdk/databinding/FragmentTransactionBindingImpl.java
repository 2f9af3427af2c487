/*
 * Maps the transaction layout's views and fills the amount text, the title text and the terminal
 * image from the terminal and transaction view models. It observes three things: the transaction
 * LiveData (field 0), the data object held by its current ViewState (field 2), and that same
 * object cast to TransactionBinding (field 1). Their change callbacks set bits in mDirtyFlags.
 * executeBindings takes a copy of the flags, walks transaction → value → data only when a relevant
 * bit is set, and refreshes the registrations. It then calls each view setter only when that
 * setter's mask matches. The constructor's invalidateAll sets 0x100, which every mask includes, so
 * the first pass updates all three views.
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
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;

public class FragmentTransactionBindingImpl extends FragmentTransactionBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views found by id go to slots 4 to 7. Slot 0 is the root, and slots 1 to 3 hold the amount,
    // the title and the image.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.amount_guideline, 4);
    sViewsWithIds.put(R.id.payment_info_guideline, 5);
    sViewsWithIds.put(R.id.image_top_guideline, 6);
    sViewsWithIds.put(R.id.image_bottom_guideline, 7);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public FragmentTransactionBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Eight slots: the root, three bound views and four guidelines.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private FragmentTransactionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 3
        , (android.widget.TextView) bindings[1]
        , (androidx.constraintlayout.widget.Guideline) bindings[4]
        , (androidx.constraintlayout.widget.Guideline) bindings[7]
        , (androidx.constraintlayout.widget.Guideline) bindings[6]
        , (androidx.constraintlayout.widget.ConstraintLayout) null
        , (androidx.constraintlayout.widget.Guideline) bindings[5]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    // Clears the tags that mapBindings used to locate the bound views.
    this.amount.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.terminalImage.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x100 is the full-refresh bit, and every mask in executeBindings contains it.
      mDirtyFlags = 0x100L;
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
    // Only the two declared view models are accepted; any other id returns false and changes
    // nothing.
    if (BR.terminalViewModel == variableId) {
      setTerminalViewModel((com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel) variable);
    }
    else if (BR.transactionViewModel == variableId) {
      setTransactionViewModel((com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setTerminalViewModel(
      @Nullable TerminalViewModel TerminalViewModel) {
    this.mTerminalViewModel = TerminalViewModel;
    synchronized(this) {
      // 0x8 appears only in mask 0x11f, so a new terminal view model redraws only the image.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.terminalViewModel);
    super.requestRebind();
  }
  public void setTransactionViewModel(
      @Nullable TransactionViewModel TransactionViewModel) {
    this.mTransactionViewModel = TransactionViewModel;
    synchronized(this) {
      // 0x10 appears in every mask, so a new transaction view model refreshes the amount, the
      // title and the image.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(BR.transactionViewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Field ids: 0 is the transaction LiveData, 1 is the data cast to TransactionBinding, and
        // 2 is the data as ATransactionBinding.
        return onChangeTransactionViewModelTransaction((androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>>) object, fieldId);
      case 1 :
        return onChangeTransactionBindingTransactionViewModelTransactionData((com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding) object, fieldId);
      case 2 :
        return onChangeTransactionViewModelTransactionData((com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeTransactionViewModelTransaction(androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> TransactionViewModelTransaction, int fieldId) {
    // A LiveData value change arrives as BR._all and marks 0x1, which makes executeBindings walk
    // the chain again.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTransactionBindingTransactionViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding TransactionBindingTransactionViewModelTransactionData, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTransactionViewModelTransactionData(com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding TransactionViewModelTransactionData, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    // Property-level changes mark only their own bit. For example, a currency change sets 0x40,
    // which only mask 0x175 contains, so only the amount text is redrawn.
    if (fieldId == BR.totalInCents) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    if (fieldId == BR.currency) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    if (fieldId == BR.userDescription) {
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    androidx.lifecycle.LiveData<com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding>> transactionViewModelTransaction = null;
    com.melvavik.payments.sdk.screens.terminal.data.TerminalType terminalViewModelTerminalType = null;
    com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel terminalViewModel = mTerminalViewModel;
    java.lang.Long transactionViewModelTransactionDataTotalInCents = null;
    com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel transactionViewModel = mTransactionViewModel;
    com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding transactionBindingTransactionViewModelTransactionData = null;
    com.melvavik.ono.common.modules.transaction.enums.OnoCurrency transactionViewModelTransactionDataCurrency = null;
    java.lang.String transactionViewModelTransactionDataUserDescription = null;
    com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding transactionViewModelTransactionData = null;
    com.melvavik.payments.sdk.presentation.ViewState<com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding> transactionViewModelTransactionValue = null;

    // The terminal type is read only when the image needs redrawing.
    if ((dirtyFlags & 0x11fL) != 0) {
        if (terminalViewModel != null) {
          // read terminalViewModel.terminalType
          terminalViewModelTerminalType = terminalViewModel.getTerminalType();
        }
    }
    // Any dirty bit causes the chain to be walked again. A null at any step leaves every later
    // local null.
    if ((dirtyFlags & 0x1ffL) != 0) {
        if (transactionViewModel != null) {
          // read transactionViewModel.transaction
          transactionViewModelTransaction = transactionViewModel.getTransaction();
        }
        // Swaps the LiveData observed in field 0 for the current one, or drops the observation
        // when it is null. LiveData is only observed once a lifecycle owner is set.
        updateLiveDataRegistration(0, transactionViewModelTransaction);

        if (transactionViewModelTransaction != null) {
          // read transactionViewModel.transaction.getValue()
          transactionViewModelTransactionValue = transactionViewModelTransaction.getValue();
        }
        if (transactionViewModelTransactionValue != null) {
          // read transactionViewModel.transaction.getValue().data
          transactionViewModelTransactionData = transactionViewModelTransactionValue.getData();
        }
        // Registers the data object so that its property changes reach
        // onChangeTransactionViewModelTransactionData; a null value removes the previous
        // registration.
        updateRegistration(2, transactionViewModelTransactionData);

        // The total and the currency are read only when the amount needs refreshing.
        if ((dirtyFlags & 0x175L) != 0) {
            if (transactionViewModelTransactionData != null) {
              // read transactionViewModel.transaction.getValue().data.totalInCents
              transactionViewModelTransactionDataTotalInCents = transactionViewModelTransactionData.getTotalInCents();
              // read transactionViewModel.transaction.getValue().data.currency
              transactionViewModelTransactionDataCurrency = transactionViewModelTransactionData.getCurrency();
            }
        }
    }
    if ((dirtyFlags & 0x11fL) != 0) {
        // When non-null, the data must be a TransactionBinding, or this cast throws.
        if (transactionViewModelTransactionData != null) {
          // the transaction image needs the concrete TransactionBinding of the data
          transactionBindingTransactionViewModelTransactionData = (com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding) transactionViewModelTransactionData;
        }
        // The same object is registered a second time under field 1, whose change bit 0x2 affects
        // only the image.
        updateRegistration(1, transactionBindingTransactionViewModelTransactionData);
    }
    if ((dirtyFlags & 0x195L) != 0) {
        if (transactionViewModelTransactionData != null) {
          // read transactionViewModel.transaction.getValue().data.userDescription
          transactionViewModelTransactionDataUserDescription = transactionViewModelTransactionData.getUserDescription();
        }
    }
    if ((dirtyFlags & 0x175L) != 0) {
      // Receives nulls for both values when the chain has no data.
      com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding.setCurrencyAmount(this.amount, transactionViewModelTransactionDataTotalInCents, transactionViewModelTransactionDataCurrency);
    }
    if ((dirtyFlags & 0x11fL) != 0) {
      com.melvavik.payments.sdk.screens.transaction.binding.TransactionViewBinding.setTransactionImage(this.terminalImage, terminalViewModelTerminalType, transactionBindingTransactionViewModelTransactionData);
    }
    if ((dirtyFlags & 0x195L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, transactionViewModelTransactionDataUserDescription);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): transactionViewModel.transaction
      flag 1 (0x2L): (TransactionBinding) transactionViewModel.transaction.getValue().data
      flag 2 (0x4L): transactionViewModel.transaction.getValue().data
      flag 3 (0x8L): terminalViewModel
      flag 4 (0x10L): transactionViewModel
      flag 5 (0x20L): transactionViewModel.transaction.getValue().data.totalInCents
      flag 6 (0x40L): transactionViewModel.transaction.getValue().data.currency
      flag 7 (0x80L): transactionViewModel.transaction.getValue().data.userDescription
      flag 8 (0x100L): null
    flag mapping end*/
}
