/*
 * Holds typed references to the views of the fragment_receipt layout and six bindable variables:
 * refund and from-error flags, input validity, an amount string, an error and a
 * TransactionViewModel. Each variable has a getter here and an abstract setter in the subclass;
 * the getters only return what those setters stored, so they are null until set. The static
 * inflate and bind factories resolve the layout through ViewDataBinding and return the concrete
 * subclass, defaulting to DataBindingUtil's default component.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding;
import com.melvavik.payments.sdk.screens.receipt.views.ReceiptContainerView;

public abstract class FragmentReceiptBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final ConstraintLayout mainContainer;

  /**
   * The only nullable view: FragmentReceiptBindingHdpiImpl passes null here, so code using it must
   * check for null first.
   */
  @Nullable
  public final ConstraintLayout receiptContainer;

  @NonNull
  public final ReceiptContainerView receiptContainerView;

  @NonNull
  public final TextView screenTitle;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Boxed Boolean values may be null; a subclass that turns one into a view state must unbox it
   * with a null default, as the done-button code does with isValidInput.
   */
  @Bindable
  protected Boolean mFromError;

  @Bindable
  protected Boolean mIsRefund;

  @Bindable
  protected Boolean mIsValidInput;

  @Bindable
  protected String mAmountString;

  @Bindable
  protected ErrorBinding mError;

  @Bindable
  protected TransactionViewModel mViewModel;

  /**
   * Views are passed already located in the inflated hierarchy; _localFieldCount is how many
   * observable objects ViewDataBinding tracks for this binding.
   */
  protected FragmentReceiptBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, TextView doneButton, ConstraintLayout mainContainer,
      ConstraintLayout receiptContainer, ReceiptContainerView receiptContainerView,
      TextView screenTitle, ConstraintLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.doneButton = doneButton;
    this.mainContainer = mainContainer;
    this.receiptContainer = receiptContainer;
    this.receiptContainerView = receiptContainerView;
    this.screenTitle = screenTitle;
    this.topBar = topBar;
  }

  public abstract void setFromError(@Nullable Boolean fromError);

  @Nullable
  public Boolean getFromError() {
    return mFromError;
  }

  public abstract void setIsRefund(@Nullable Boolean isRefund);

  @Nullable
  public Boolean getIsRefund() {
    return mIsRefund;
  }

  /**
   * In FragmentReceiptBindingHdpiImpl this is the one setter that schedules a rebind, since its
   * value decides whether the done button is enabled.
   */
  public abstract void setIsValidInput(@Nullable Boolean isValidInput);

  @Nullable
  public Boolean getIsValidInput() {
    return mIsValidInput;
  }

  public abstract void setAmountString(@Nullable String amountString);

  @Nullable
  public String getAmountString() {
    return mAmountString;
  }

  public abstract void setError(@Nullable ErrorBinding error);

  @Nullable
  public ErrorBinding getError() {
    return mError;
  }

  public abstract void setViewModel(@Nullable TransactionViewModel viewModel);

  @Nullable
  public TransactionViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater: true adds the new view to root, false uses root only
    // for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This varient should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentReceiptBinding>inflateInternal(inflater, R.layout.fragment_receipt, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the caller must place getRoot() in a view
    // hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This varient should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentReceiptBinding>inflateInternal(inflater, R.layout.fragment_receipt, null, false, component);
  }

  @NonNull
  public static FragmentReceiptBinding bind(@NonNull View view) {
    // The view must be the root of an inflated fragment_receipt layout; the result is cast to this
    // type.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This varient should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentReceiptBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentReceiptBinding)bind(component, view, R.layout.fragment_receipt);
  }
}
