/*
 * Exposes the troubleshooting screen's title, list and retry button as fields, and holds the
 * TransactionViewModel slot. The static methods either inflate fragment_bluetooth_troubleshooting
 * or wrap a view already inflated from it. Every inflate and bind overload ends in the library's
 * inflateInternal or bind with this layout's id. The concrete subclass picked there supplies the
 * views through the protected constructor and implements setViewModel.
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
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;

/**
 * Binding for fragment_bluetooth_troubleshooting: the troubleshooting cards in a list and the retry
 * button.
 */
public abstract class FragmentBluetoothTroubleshootingBinding extends ViewDataBinding {
  /**
   * Set once in the constructor from the mapped views and never reassigned.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView retryButton;

  @NonNull
  public final TextView title;

  /**
   * Only setViewModel in the subclass writes this, and getViewModel returns it as stored, so it is
   * null until a view model is set.
   */
  @Bindable
  protected TransactionViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass tracks. The
   * views arrive already cast, in this parameter order rather than in layout slot order.
   */
  protected FragmentBluetoothTroubleshootingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView, TextView retryButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.retryButton = retryButton;
    this.title = title;
  }

  /**
   * The subclass decides here whether a new view model leads to a rebind.
   */
  public abstract void setViewModel(@Nullable TransactionViewModel viewModel);

  @Nullable
  public TransactionViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentBluetoothTroubleshootingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the component set through DataBindingUtil.setDefaultComponent, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentBluetoothTroubleshootingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated root is added to root; with false, root only supplies
    // layout parameters, as with LayoutInflater.inflate.
    return ViewDataBinding.<FragmentBluetoothTroubleshootingBinding>inflateInternal(inflater, R.layout.fragment_bluetooth_troubleshooting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBluetoothTroubleshootingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentBluetoothTroubleshootingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attach, the returned root has no parent layout parameters until the
    // caller adds it to a hierarchy.
    return ViewDataBinding.<FragmentBluetoothTroubleshootingBinding>inflateInternal(inflater, R.layout.fragment_bluetooth_troubleshooting, null, false, component);
  }

  @NonNull
  public static FragmentBluetoothTroubleshootingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentBluetoothTroubleshootingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_bluetooth_troubleshooting, or the cast fails.
    return (FragmentBluetoothTroubleshootingBinding)bind(component, view, R.layout.fragment_bluetooth_troubleshooting);
  }
}
