/*
 * Declares the typed view holder for the update screen: a Lottie animation view, a title and a
 * TerminalViewModel slot. inflate builds the tree from R.layout.fragment_terminal_update and bind
 * wraps an existing root, both through ViewDataBinding's static helpers; overloads without a
 * component use DataBindingUtil's default. The view fields are final and set once by the subclass
 * constructor, and the model is written only through the abstract setViewModel.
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

import com.airbnb.lottie.LottieAnimationView;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;

/**
 * Binding for fragment_terminal_update: the update progress, which the fragment animates through
 * loader.
 */
public abstract class FragmentTerminalUpdateBinding extends ViewDataBinding {
  /**
   * Nothing in this binding starts, stops or sets the animation.
   */
  @NonNull
  public final LottieAnimationView loader;

  @NonNull
  public final TextView title;

  /**
   * Null until the concrete setViewModel stores a value; getViewModel may return null.
   */
  @Bindable
  protected TerminalViewModel mViewModel;

  /**
   * The subclass must pass the loader before the title; the two have different types, so a swap
   * fails to compile.
   */
  protected FragmentTerminalUpdateBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LottieAnimationView loader, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loader = loader;
    this.title = title;
  }

  /**
   * Declared here so callers can set the model through this type on any layout variant.
   */
  public abstract void setViewModel(@Nullable TerminalViewModel viewModel);

  @Nullable
  public TerminalViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTerminalUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, which is null unless one was registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the parent only supplies layout parameters, as LayoutInflater does.
    return ViewDataBinding.<FragmentTerminalUpdateBinding>inflateInternal(inflater, R.layout.fragment_terminal_update, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTerminalUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller adds the root to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the root's own layout_ attributes are ignored.
    return ViewDataBinding.<FragmentTerminalUpdateBinding>inflateInternal(inflater, R.layout.fragment_terminal_update, null, false, component);
  }

  @NonNull
  public static FragmentTerminalUpdateBinding bind(@NonNull View view) {
    // Wraps a tree that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_terminal_update, or the cast fails.
    return (FragmentTerminalUpdateBinding)bind(component, view, R.layout.fragment_terminal_update);
  }
}
