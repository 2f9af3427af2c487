/*
 * Declares the typed binding for the fragment_transaction layout. It exposes the amount and title
 * text views, the terminal image, the container and four guidelines as final fields, and it holds
 * two bindable view models, one for the terminal and one for the transaction. The inflate and bind
 * overloads that take no component pass DataBindingUtil's default component to the deprecated
 * overloads, which inflate or bind R.layout.fragment_transaction. Subclasses implement the two
 * abstract setters, which turn a view model into view updates. The getters return the stored
 * fields, which are null until set.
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
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;

public abstract class FragmentTransactionBinding extends ViewDataBinding {
  @NonNull
  public final TextView amount;

  @NonNull
  public final Guideline amountGuideline;

  @NonNull
  public final Guideline imageBottomGuideline;

  @NonNull
  public final Guideline imageTopGuideline;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final Guideline paymentInfoGuideline;

  @NonNull
  public final AppCompatImageView terminalImage;

  @NonNull
  public final TextView title;

  @Bindable
  protected TerminalViewModel mTerminalViewModel;

  @Bindable
  protected TransactionViewModel mTransactionViewModel;

  protected FragmentTransactionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView amount, Guideline amountGuideline, Guideline imageBottomGuideline,
      Guideline imageTopGuideline, ConstraintLayout mainContainer, Guideline paymentInfoGuideline,
      AppCompatImageView terminalImage, TextView title) {
    // _localFieldCount is how many observable objects the subclass can register for change
    // callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.amount = amount;
    this.amountGuideline = amountGuideline;
    this.imageBottomGuideline = imageBottomGuideline;
    this.imageTopGuideline = imageTopGuideline;
    this.mainContainer = mainContainer;
    this.paymentInfoGuideline = paymentInfoGuideline;
    this.terminalImage = terminalImage;
    this.title = title;
  }

  public abstract void setTerminalViewModel(@Nullable TerminalViewModel terminalViewModel);

  @Nullable
  public TerminalViewModel getTerminalViewModel() {
    return mTerminalViewModel;
  }

  public abstract void setTransactionViewModel(
      @Nullable TransactionViewModel transactionViewModel);

  @Nullable
  public TransactionViewModel getTransactionViewModel() {
    return mTransactionViewModel;
  }

  @NonNull
  public static FragmentTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters for the inflated view.
    return ViewDataBinding.<FragmentTransactionBinding>inflateInternal(inflater, R.layout.fragment_transaction, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root comes back detached.
    return ViewDataBinding.<FragmentTransactionBinding>inflateInternal(inflater, R.layout.fragment_transaction, null, false, component);
  }

  public static FragmentTransactionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTransactionBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the mapper choose the binding class. The cast only holds for views
    // inflated from fragment_transaction.
    return (FragmentTransactionBinding)bind(component, view, R.layout.fragment_transaction);
  }
}
