/*
 * Declares the typed view holder for the pairing-info screen: a title, a description, a button
 * text, a picture, two guidelines and a TerminalViewModel slot that subclasses fill in. inflate
 * builds the tree from R.layout.fragment_terminal_info, and bind wraps a root that is already
 * inflated. The overloads without a component fetch DataBindingUtil's default before delegating.
 * The views are fixed in the constructor, and the model is written only through the abstract
 * setViewModel and read back with getViewModel.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;

/**
 * Binding for fragment_terminal_info: how to make the chosen card machine ready to pair. The
 * description, picture and button text follow the terminal type.
 */
public abstract class FragmentTerminalInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView description;

  /**
   * A ConstraintLayout Guideline draws nothing; it only gives other constraints a line to attach
   * to.
   */
  @NonNull
  public final Guideline imageBottomGuideline;

  @NonNull
  public final Guideline imageTopGuideline;

  @NonNull
  public final TextView pairingInfoButton;

  @NonNull
  public final AppCompatImageView terminalImage;

  @NonNull
  public final TextView title;

  /**
   * Null until setViewModel runs; the subclass decides whether setting it triggers a pass.
   */
  @Bindable
  protected TerminalViewModel mViewModel;

  /**
   * The argument order must match the subclass call: the two Guidelines share a type, and so do
   * the three TextViews, so a swap would still compile.
   */
  protected FragmentTerminalInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView description, Guideline imageBottomGuideline, Guideline imageTopGuideline,
      TextView pairingInfoButton, AppCompatImageView terminalImage, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.imageBottomGuideline = imageBottomGuideline;
    this.imageTopGuideline = imageTopGuideline;
    this.pairingInfoButton = pairingInfoButton;
    this.terminalImage = terminalImage;
    this.title = title;
  }

  /**
   * Implemented in the concrete binding; declaring it here lets callers set the model through this
   * type, whichever layout variant was inflated.
   */
  public abstract void setViewModel(@Nullable TerminalViewModel viewModel);

  @Nullable
  public TerminalViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTerminalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default DataBindingComponent, which is null unless one was registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and returns the binding attached to its root; attachToRoot follows
    // LayoutInflater's rules.
    return ViewDataBinding.<FragmentTerminalInfoBinding>inflateInternal(inflater, R.layout.fragment_terminal_info, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTerminalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the root's own layout_ attributes are not turned into layout parameters.
    return ViewDataBinding.<FragmentTerminalInfoBinding>inflateInternal(inflater, R.layout.fragment_terminal_info, null, false, component);
  }

  @NonNull
  public static FragmentTerminalInfoBinding bind(@NonNull View view) {
    // Wraps a tree inflated elsewhere, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTerminalInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_terminal_info, or the cast fails.
    return (FragmentTerminalInfoBinding)bind(component, view, R.layout.fragment_terminal_info);
  }
}
