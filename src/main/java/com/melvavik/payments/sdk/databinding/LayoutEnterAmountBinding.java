/*
 * Declares the views of the layout_enter_amount screen, including a nested navigation bar binding,
 * and four bindable variables: a title resource id, an EnterAmountViewModel, a refund-layout flag
 * and a minimum-amount error flag. Each variable has a getter here and an abstract setter that a
 * subclass implements. The static inflate and bind overloads create the binding from the layout or
 * attach it to an existing view, and they fill in DataBindingUtil's default component when none is
 * given.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel;

public abstract class LayoutEnterAmountBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView amountText;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View chargeButton;

  @NonNull
  public final LinearLayoutCompat keypad;

  /**
   * A separate binding object for the navigation bar views, which are reached through its own
   * fields.
   */
  @NonNull
  public final LayoutNavigationBarBinding navigation;

  /**
   * Holds a resource id rather than text, and stays 0 until setTitleResId is called.
   */
  @Bindable
  protected int mTitleResId;

  @Bindable
  protected EnterAmountViewModel mViewModel;

  /**
   * This flag and mMinAmountError default to false until their setters run.
   */
  @Bindable
  protected boolean mIsRefundLayout;

  @Bindable
  protected boolean mMinAmountError;

  /**
   * _localFieldCount is passed straight to ViewDataBinding as the number of observable fields the
   * subclass watches.
   */
  protected LayoutEnterAmountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView amountText, View chargeButton, LinearLayoutCompat keypad,
      LayoutNavigationBarBinding navigation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amountText = amountText;
    this.chargeButton = chargeButton;
    this.keypad = keypad;
    this.navigation = navigation;
  }

  public abstract void setTitleResId(int titleResId);

  public int getTitleResId() {
    return mTitleResId;
  }

  public abstract void setViewModel(@Nullable EnterAmountViewModel viewModel);

  @Nullable
  public EnterAmountViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setIsRefundLayout(boolean isRefundLayout);

  public boolean getIsRefundLayout() {
    return mIsRefundLayout;
  }

  public abstract void setMinAmountError(boolean minAmountError);

  public boolean getMinAmountError() {
    return mMinAmountError;
  }

  @NonNull
  public static LayoutEnterAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEnterAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates under root and attaches only when attachToRoot is true.
    return ViewDataBinding.<LayoutEnterAmountBinding>inflateInternal(inflater, R.layout.layout_enter_amount, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutEnterAmountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEnterAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the returned root must be added to a container by the caller.
    return ViewDataBinding.<LayoutEnterAmountBinding>inflateInternal(inflater, R.layout.layout_enter_amount, null, false, component);
  }

  @NonNull
  public static LayoutEnterAmountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEnterAmountBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a layout_enter_amount layout.
    return (LayoutEnterAmountBinding)bind(component, view, R.layout.layout_enter_amount);
  }
}
