/*
 * Declares the typed view holder for the terminal model list screen: a RecyclerView, a select
 * button and a title. It has no bound variable, so there is no model setter or getter. inflate
 * builds the tree from R.layout.fragment_terminal_selection, and bind wraps an existing root.
 * Every overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind, and the concrete
 * subclass passes the views to the constructor once.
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
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.payments.sdk.R;

/**
 * Binding for fragment_terminal_selection: the card machine models in a list and the select button.
 * It has no variables.
 */
public abstract class FragmentTerminalSelectionBinding extends ViewDataBinding {
  /**
   * Nothing in this binding sets an adapter or a layout manager on the list.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView terminalSelectButton;

  @NonNull
  public final TextView title;

  /**
   * The RecyclerView comes first, then the button, then the title; the subclass casts its slots in
   * that order.
   */
  protected FragmentTerminalSelectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView, TextView terminalSelectButton,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.terminalSelectButton = terminalSelectButton;
    this.title = title;
  }

  @NonNull
  public static FragmentTerminalSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fetches the default component, which may be null, and delegates to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here, so only this screen's tree can come back.
    return ViewDataBinding.<FragmentTerminalSelectionBinding>inflateInternal(inflater, R.layout.fragment_terminal_selection, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTerminalSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and attachToRoot false, so the caller adds the root to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Makes the same inflateInternal call as above, with the parent fixed to null.
    return ViewDataBinding.<FragmentTerminalSelectionBinding>inflateInternal(inflater, R.layout.fragment_terminal_selection, null, false, component);
  }

  @NonNull
  public static FragmentTerminalSelectionBinding bind(@NonNull View view) {
    // Wraps a root inflated elsewhere, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalSelectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_terminal_selection, or the cast fails.
    return (FragmentTerminalSelectionBinding)bind(component, view, R.layout.fragment_terminal_selection);
  }
}
