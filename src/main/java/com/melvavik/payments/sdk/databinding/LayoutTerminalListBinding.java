/*
 * Typed binding for the terminal list layout, which exposes eight child views as final fields and
 * declares no bindable variables. These are a header image, the found-count and instruction texts,
 * and a titled container each for allocated and unallocated terminals. Instances come from the
 * static factories, which either inflate layout_terminal_list or wrap a view already inflated from
 * it.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

public abstract class LayoutTerminalListBinding extends ViewDataBinding {
  /**
   * None of these views has a binding expression; the subclass finds them by their ids.
   */
  @NonNull
  public final TextView allocatedTitle;

  @NonNull
  public final TextView cardMachinesFound;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView serialNumberInstruction;

  @NonNull
  public final LinearLayout terminalContainer;

  @NonNull
  public final ConstraintLayout terminalListContainer;

  @NonNull
  public final LinearLayout unallocatedTerminalContainer;

  @NonNull
  public final TextView unallocatedTitle;

  /**
   * The views are handed in already located; the order of the parameters, not the order in the
   * layout, decides which field gets which view.
   */
  protected LayoutTerminalListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView allocatedTitle, TextView cardMachinesFound, ImageView imageView3,
      TextView serialNumberInstruction, LinearLayout terminalContainer,
      ConstraintLayout terminalListContainer, LinearLayout unallocatedTerminalContainer,
      TextView unallocatedTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allocatedTitle = allocatedTitle;
    this.cardMachinesFound = cardMachinesFound;
    this.imageView3 = imageView3;
    this.serialNumberInstruction = serialNumberInstruction;
    this.terminalContainer = terminalContainer;
    this.terminalListContainer = terminalListContainer;
    this.unallocatedTerminalContainer = unallocatedTerminalContainer;
    this.unallocatedTitle = unallocatedTitle;
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters and the view is not added to
   * it.
   */
  @NonNull
  public static LayoutTerminalListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutTerminalListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutTerminalListBinding>inflateInternal(inflater, R.layout.layout_terminal_list, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root has no parent layout parameters.
   */
  @NonNull
  public static LayoutTerminalListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutTerminalListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutTerminalListBinding>inflateInternal(inflater, R.layout.layout_terminal_list, null, false, component);
  }

  /**
   * Wraps an existing view from layout_terminal_list using the default binding component.
   */
  @NonNull
  public static LayoutTerminalListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutTerminalListBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, and the cast assumes the view was inflated from
    // this layout.
    return (LayoutTerminalListBinding)bind(component, view, R.layout.layout_terminal_list);
  }
}
