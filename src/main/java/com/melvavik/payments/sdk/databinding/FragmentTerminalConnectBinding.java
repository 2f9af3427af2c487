/*
 * Declares the binding type for the fragment_terminal_connect layout, holding its two Lottie
 * animation views, description, guideline and title. It keeps five bindable variables in protected
 * fields with plain getters, while the matching setters are abstract, so the concrete binding
 * decides which dirty bits each one marks. The static inflate and bind methods pass the layout id
 * to ViewDataBinding, with the default or a given component.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;

public abstract class FragmentTerminalConnectBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView bluetoothAnimation;

  @NonNull
  public final TextView description;

  @NonNull
  public final Guideline imageCentreGuideline;

  @NonNull
  public final LottieAnimationView loader;

  @NonNull
  public final TextView title;

  /**
   * The primitive booleans default to false until a setter runs, while mViewModel starts null.
   */
  @Bindable
  protected boolean mIsTablet;

  @Bindable
  protected boolean mShowTip;

  @Bindable
  protected boolean mIsBluetooth;

  @Bindable
  protected boolean mIsUnknown;

  @Bindable
  protected TerminalViewModel mViewModel;

  protected FragmentTerminalConnectBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LottieAnimationView bluetoothAnimation, TextView description,
      Guideline imageCentreGuideline, LottieAnimationView loader, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bluetoothAnimation = bluetoothAnimation;
    this.description = description;
    this.imageCentreGuideline = imageCentreGuideline;
    this.loader = loader;
    this.title = title;
  }

  /**
   * Subclasses store the value and arrange the rebind; the getter below only reads the field.
   */
  public abstract void setIsTablet(boolean isTablet);

  public boolean getIsTablet() {
    return mIsTablet;
  }

  public abstract void setShowTip(boolean showTip);

  public boolean getShowTip() {
    return mShowTip;
  }

  public abstract void setIsBluetooth(boolean isBluetooth);

  public boolean getIsBluetooth() {
    return mIsBluetooth;
  }

  public abstract void setIsUnknown(boolean isUnknown);

  public boolean getIsUnknown() {
    return mIsUnknown;
  }

  /**
   * The view model is the only variable whose getter may return null.
   */
  public abstract void setViewModel(@Nullable TerminalViewModel viewModel);

  @Nullable
  public TerminalViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTerminalConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the component overload using the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTerminalConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_terminal_connect and returns its binding, attached to root
    // only when attachToRoot is true.
    return ViewDataBinding.<FragmentTerminalConnectBinding>inflateInternal(inflater, R.layout.fragment_terminal_connect, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTerminalConnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTerminalConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller attaches the root view.
    return ViewDataBinding.<FragmentTerminalConnectBinding>inflateInternal(inflater, R.layout.fragment_terminal_connect, null, false, component);
  }

  @NonNull
  public static FragmentTerminalConnectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTerminalConnectBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from fragment_terminal_connect.
    return (FragmentTerminalConnectBinding)bind(component, view, R.layout.fragment_terminal_connect);
  }
}
