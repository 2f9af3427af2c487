/*
 * Gives the selection screen typed access to its title, selection list and cancel button, and
 * offers inflate and bind entry points for fragment_emv_app_selection. Each overload narrows to
 * the library's inflateInternal or bind with this layout's id. The concrete subclass returned
 * there fills the three view fields through the protected constructor.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

/**
 * Binding for fragment_emv_app_selection: the card applications to choose from, and cancel. It has
 * no variables.
 */
public abstract class FragmentEmvAppSelectionBinding extends ViewDataBinding {
  /**
   * Set once from the mapped views and never reassigned.
   */
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final ListView selectionList;

  @NonNull
  public final TextView title;

  /**
   * Takes the views already cast; the subclass passes them in this parameter order, not in layout
   * slot order.
   */
  protected FragmentEmvAppSelectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView cancelButton, ListView selectionList, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.selectionList = selectionList;
    this.title = title;
  }

  @NonNull
  public static FragmentEmvAppSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentEmvAppSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the new root is added to root or only gets root's layout
    // parameters.
    return ViewDataBinding.<FragmentEmvAppSelectionBinding>inflateInternal(inflater, R.layout.fragment_emv_app_selection, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEmvAppSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentEmvAppSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the returned root has no parent layout parameters until the caller adds it
    // somewhere.
    return ViewDataBinding.<FragmentEmvAppSelectionBinding>inflateInternal(inflater, R.layout.fragment_emv_app_selection, null, false, component);
  }

  @NonNull
  public static FragmentEmvAppSelectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentEmvAppSelectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_emv_app_selection, or the cast fails.
    return (FragmentEmvAppSelectionBinding)bind(component, view, R.layout.fragment_emv_app_selection);
  }
}
