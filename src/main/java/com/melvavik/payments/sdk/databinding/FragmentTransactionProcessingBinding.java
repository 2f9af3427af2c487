/*
 * Declares the views and the bindable view model of the transaction processing layout, and offers
 * static factories that inflate that layout or attach to an already inflated view. Each factory
 * returns an instance of the concrete subclass the data binding library maps to
 * fragment_transaction_processing. That subclass fills these fields from the hierarchy and
 * implements setViewModel.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;

public abstract class FragmentTransactionProcessingBinding extends ViewDataBinding {
  @NonNull
  public final TextView amount;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView description;

  @NonNull
  public final Guideline imageCentreGuideline;

  @NonNull
  public final LottieAnimationView loader;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView warning;

  /**
   * Holds the view model last passed to setViewModel. A subclass writes it and getViewModel reads
   * it without locking.
   */
  @Bindable
  protected TransactionViewModel mViewModel;

  /**
   * Each view field is assigned once here. FragmentTransactionProcessingBindingImpl passes null
   * for description, imageCentreGuideline, loader and mainContainer, so those fields are null when
   * that class is used.
   */
  protected FragmentTransactionProcessingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView amount, ImageView cancelButton,
      ConstraintLayout constraintLayout, ConstraintLayout container, TextView description,
      Guideline imageCentreGuideline, LottieAnimationView loader, ConstraintLayout mainContainer,
      ProgressBar progressBar, TextView title, TextView warning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amount = amount;
    this.cancelButton = cancelButton;
    this.constraintLayout = constraintLayout;
    this.container = container;
    this.description = description;
    this.imageCentreGuideline = imageCentreGuideline;
    this.loader = loader;
    this.mainContainer = mainContainer;
    this.progressBar = progressBar;
    this.title = title;
    this.warning = warning;
  }

  public abstract void setViewModel(@Nullable TransactionViewModel viewModel);

  @Nullable
  public TransactionViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTransactionProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; otherwise root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTransactionProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionProcessingBinding>inflateInternal(inflater, R.layout.fragment_transaction_processing, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTransactionProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from a parent are not applied and
    // nothing is attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTransactionProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionProcessingBinding>inflateInternal(inflater, R.layout.fragment_transaction_processing, null, false, component);
  }

  public static FragmentTransactionProcessingBinding bind(@NonNull View view) {
    // Wraps a view already inflated from fragment_transaction_processing instead of inflating a
    // new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTransactionProcessingBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentTransactionProcessingBinding)bind(component, view, R.layout.fragment_transaction_processing);
  }
}
