/*
 * Holds the terminal name text and the selection radio button of the item_terminal layout, with
 * two bound variables: a TerminalBinding and a selected flag. Static factories inflate the layout
 * or bind an existing view, and the plain overloads pass DataBindingUtil's default component to
 * the deprecated ones.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding;

public abstract class ItemTerminalBinding extends ViewDataBinding {
  @NonNull
  public final TextView terminalName;

  @NonNull
  public final RadioButton terminalSelected;

  /**
   * Stays false until setSelected is called, so the first bind leaves the radio button unchecked.
   */
  @Bindable
  protected boolean mSelected;

  /**
   * Stays null until setTerminal is called; the subclass observes it so its change events can
   * trigger a rebind.
   */
  @Bindable
  protected TerminalBinding mTerminal;

  protected ItemTerminalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView terminalName, RadioButton terminalSelected) {
    super(_bindingComponent, _root, _localFieldCount);
    this.terminalName = terminalName;
    this.terminalSelected = terminalSelected;
  }

  /**
   * The subclass stores the flag, sets its dirty bit and requests a rebind.
   */
  public abstract void setSelected(boolean selected);

  public boolean getSelected() {
    return mSelected;
  }

  /**
   * The subclass also registers the terminal for change events, replacing any earlier
   * registration.
   */
  public abstract void setTerminal(@Nullable TerminalBinding terminal);

  @Nullable
  public TerminalBinding getTerminal() {
    return mTerminal;
  }

  @NonNull
  public static ItemTerminalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemTerminalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root gives layout parameters and, when attachToRoot is true, becomes the parent.
    return ViewDataBinding.<ItemTerminalBinding>inflateInternal(inflater, R.layout.item_terminal, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTerminalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemTerminalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTerminalBinding>inflateInternal(inflater, R.layout.item_terminal, null, false, component);
  }

  public static ItemTerminalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemTerminalBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an item_terminal layout; the base bind result is cast to this type.
    return (ItemTerminalBinding)bind(component, view, R.layout.item_terminal);
  }
}
