/*
 * Declares the typed view holder for the connected-terminal screen: three TextViews and a
 * TerminalViewModel slot that a concrete subclass fills in. Callers get an instance either through
 * inflate, which builds the tree from R.layout.fragment_terminal_connected and wraps it, or
 * through bind, which wraps a root that already exists. Every overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind. The view fields are set once in the
 * constructor and never change, while the model is written only through the abstract setViewModel.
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
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;

/**
 * Binding for fragment_terminal_connected: the connected card machine, with disconnect and done.
 */
public abstract class FragmentTerminalConnectedBinding extends ViewDataBinding {
  @NonNull
  public final TextView disconnectButton;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final TextView title;

  /**
   * Null until the subclass's setViewModel stores a value; getViewModel returns whatever is here,
   * null included.
   */
  @Bindable
  protected TerminalViewModel mViewModel;

  /**
   * The subclass must pass the views in this order: disconnect, done, then title. All three are
   * TextViews, so a swap would still compile.
   */
  protected FragmentTerminalConnectedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView disconnectButton, TextView doneButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.disconnectButton = disconnectButton;
    this.doneButton = doneButton;
    this.title = title;
  }

  public abstract void setViewModel(@Nullable TerminalViewModel viewModel);

  @Nullable
  public TerminalViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTerminalConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the process-wide default DataBindingComponent, which is null unless one was
    // registered with DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the parent only supplies layout parameters and the inflated root is
    // not added to it, as LayoutInflater does.
    return ViewDataBinding.<FragmentTerminalConnectedBinding>inflateInternal(inflater, R.layout.fragment_terminal_connected, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTerminalConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller must add the root to a
    // container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the inflater ignores the root's own layout_ attributes.
    return ViewDataBinding.<FragmentTerminalConnectedBinding>inflateInternal(inflater, R.layout.fragment_terminal_connected, null, false, component);
  }

  @NonNull
  public static FragmentTerminalConnectedBinding bind(@NonNull View view) {
    // Use this for a tree that is already inflated; it wraps the view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalConnectedBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_terminal_connected, or the cast fails.
    return (FragmentTerminalConnectedBinding)bind(component, view, R.layout.fragment_terminal_connected);
  }
}
