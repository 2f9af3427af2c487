/*
 * Exposes the four views of fragment_transaction_warning as public final fields, holds a
 * TransactionViewModel for the subclass to bind, and provides static inflate and bind factories.
 * The component-free overloads supply DataBindingUtil's default and forward to the deprecated
 * ones, which inflate or bind R.layout.fragment_transaction_warning. The subclass passes its views
 * through the protected constructor and implements setViewModel; getViewModel reads back the
 * shared mViewModel.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;

/**
 * Binding for fragment_transaction_warning, used by the warning dialog and the warning fragment:
 * continue or cancel the payment.
 */
public abstract class FragmentTransactionWarningBinding extends ViewDataBinding {
  /**
   * All four views are plain TextViews; nothing in this class wires their clicks.
   */
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView continueButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  @Bindable
  protected TransactionViewModel mViewModel;

  /**
   * The views arrive already cast; _localFieldCount is the number of observable fields the
   * subclass tracks.
   */
  protected FragmentTransactionWarningBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView cancelButton, TextView continueButton, TextView description,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.continueButton = continueButton;
    this.description = description;
    this.title = title;
  }

  /**
   * The subclass implements this and decides whether storing the model also triggers a rebind.
   */
  public abstract void setViewModel(@Nullable TransactionViewModel viewModel);

  @Nullable
  public TransactionViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTransactionWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the tree is added to root; with false, root is used only for layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionWarningBinding>inflateInternal(inflater, R.layout.fragment_transaction_warning, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTransactionWarningBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionWarningBinding>inflateInternal(inflater, R.layout.fragment_transaction_warning, null, false, component);
  }

  @NonNull
  public static FragmentTransactionWarningBinding bind(@NonNull View view) {
    // Wraps a tree already inflated from this layout rather than creating new views.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionWarningBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_transaction_warning, or the cast fails.
    return (FragmentTransactionWarningBinding)bind(component, view, R.layout.fragment_transaction_warning);
  }
}
