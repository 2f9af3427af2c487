/*
 * Declares the typed view handles and bindable variables for the error screen layout, plus the
 * static factories that inflate that layout or bind it to an existing view. A subclass constructor
 * receives each resolved view and passes the binding component, root and observed-field count up
 * to ViewDataBinding. The four variables live in protected fields that only the abstract setters
 * write; the getters here just return them. The overloads without a component use
 * DataBindingUtil's default component and delegate to the overloads that pass
 * R.layout.fragment_error to the framework.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding;

public abstract class FragmentErrorBinding extends ViewDataBinding {
  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView bottomCancelButton;

  @NonNull
  public final ConstraintLayout buttonContainer;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextView description;

  @NonNull
  public final AppCompatImageView errorImage;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView link;

  @NonNull
  public final TextView retryButton;

  @NonNull
  public final TextView title;

  @Bindable
  protected ReceiptViewModel mReceiptViewModel;

  @Bindable
  protected ErrorBinding mError;

  @Bindable
  protected TransactionViewModel mViewModel;

  @Bindable
  protected Boolean mCanSendReceipt;

  /**
   * Each view argument is stored in a final field, so the subclass must pass the views in exactly
   * this parameter order; _localFieldCount tells the base class how many observable slots to
   * reserve.
   */
  protected FragmentErrorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView amount, TextView bottomCancelButton, ConstraintLayout buttonContainer,
      ConstraintLayout contentContainer, TextView description, AppCompatImageView errorImage,
      Guideline guideline, TextView link, TextView retryButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amount = amount;
    this.bottomCancelButton = bottomCancelButton;
    this.buttonContainer = buttonContainer;
    this.contentContainer = contentContainer;
    this.description = description;
    this.errorImage = errorImage;
    this.guideline = guideline;
    this.link = link;
    this.retryButton = retryButton;
    this.title = title;
  }

  /**
   * The subclass decides whether setting this marks anything dirty; this base class only declares
   * the contract.
   */
  public abstract void setReceiptViewModel(@Nullable ReceiptViewModel receiptViewModel);

  @Nullable
  public ReceiptViewModel getReceiptViewModel() {
    return mReceiptViewModel;
  }

  /**
   * The error value drives most of the screen's text, images and visibility in the subclass.
   */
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

  public abstract void setCanSendReceipt(@Nullable Boolean canSendReceipt);

  @Nullable
  public Boolean getCanSendReceipt() {
    return mCanSendReceipt;
  }

  /**
   * Supplies the default binding component, so callers only choose the parent and whether to
   * attach to it.
   */
  @NonNull
  public static FragmentErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a null root the inflated view gets no parent layout params; attachToRoot only matters
   * when root is given.
   */
  @Deprecated
  @NonNull
  public static FragmentErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentErrorBinding>inflateInternal(inflater, R.layout.fragment_error, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent and without attaching, as the two-argument overload passes null and
   * false.
   */
  @NonNull
  public static FragmentErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentErrorBinding>inflateInternal(inflater, R.layout.fragment_error, null, false, component);
  }

  /**
   * Binds a view that was already inflated from fragment_error, again with the default component.
   */
  public static FragmentErrorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentErrorBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the framework returning the binding generated for this layout id.
    return (FragmentErrorBinding)bind(component, view, R.layout.fragment_error);
  }
}
