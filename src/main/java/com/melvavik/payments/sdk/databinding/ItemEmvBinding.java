/*
 * Declares item_emv's one view field and the static ways to obtain a binding: inflate builds a new
 * view tree with its binding, and bind attaches to a tree that already exists. Overloads without a
 * component pass DataBindingUtil's default one. Every path ends in inflateInternal or the
 * inherited bind keyed by R.layout.item_emv, from which the library picks the concrete binding
 * class.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

/**
 * Binding for item_emv, the row that EmvAppSelectionFragment's ArrayAdapter fills through
 * R.id.type. It has no variables.
 */
public abstract class ItemEmvBinding extends ViewDataBinding {
  @NonNull
  public final TextView type;

  /**
   * _localFieldCount sizes the parent's table of observed fields; ItemEmvBindingImpl passes 0.
   */
  protected ItemEmvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView type) {
    super(_bindingComponent, _root, _localFieldCount);
    this.type = type;
  }

  @NonNull
  public static ItemEmvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the row is also added to root; with false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static ItemEmvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemEmvBinding>inflateInternal(inflater, R.layout.item_emv, root, attachToRoot, component);
  }

  @NonNull
  public static ItemEmvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static ItemEmvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false: the row is built detached, without parent layout parameters.
    return ViewDataBinding.<ItemEmvBinding>inflateInternal(inflater, R.layout.item_emv, null, false, component);
  }

  @NonNull
  public static ItemEmvBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static ItemEmvBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of item_emv, or the cast fails.
    return (ItemEmvBinding)bind(component, view, R.layout.item_emv);
  }
}
