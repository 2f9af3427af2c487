/*
 * Declares the typed view holder for the tip step: a terminal picture, a title and a
 * TerminalViewModel slot. Unlike the other terminal screens, this variable is named
 * terminalViewModel, so its accessors are setTerminalViewModel and getTerminalViewModel and its BR
 * id differs. inflate builds the tree from R.layout.fragment_terminal_tip and bind wraps an
 * existing root. The concrete subclass turns each model change into a new picture.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;

/**
 * Binding for fragment_terminal_tip: the tip is entered on the card machine, whose picture follows
 * the terminal type.
 */
public abstract class FragmentTerminalTipBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView terminalImage;

  @NonNull
  public final TextView title;

  /**
   * Written by the subclass setter, which also schedules the picture update.
   */
  @Bindable
  protected TerminalViewModel mTerminalViewModel;

  /**
   * The picture comes first, then the title; the subclass passes its slots in that order.
   */
  protected FragmentTerminalTipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView terminalImage, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.terminalImage = terminalImage;
    this.title = title;
  }

  /**
   * Setting the model is what drives terminalImage; no other view here is bound.
   */
  public abstract void setTerminalViewModel(@Nullable TerminalViewModel terminalViewModel);

  @Nullable
  public TerminalViewModel getTerminalViewModel() {
    return mTerminalViewModel;
  }

  @NonNull
  public static FragmentTerminalTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which is null unless one was registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated root is added to the given parent, as LayoutInflater
    // does.
    return ViewDataBinding.<FragmentTerminalTipBinding>inflateInternal(inflater, R.layout.fragment_terminal_tip, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTerminalTipBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the caller to attach the root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the root's layout_ attributes are not turned into layout parameters.
    return ViewDataBinding.<FragmentTerminalTipBinding>inflateInternal(inflater, R.layout.fragment_terminal_tip, null, false, component);
  }

  @NonNull
  public static FragmentTerminalTipBinding bind(@NonNull View view) {
    // Wraps a tree that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalTipBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_terminal_tip, or the cast fails.
    return (FragmentTerminalTipBinding)bind(component, view, R.layout.fragment_terminal_tip);
  }
}
