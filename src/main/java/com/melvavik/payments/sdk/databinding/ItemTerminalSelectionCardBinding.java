/*
 * Holds typed references to the views of the item_terminal_selection_card layout and one bindable
 * TerminalSelectionCell, and offers static inflate and bind entry points. The inflate overloads
 * build the view tree from that layout and the bind overloads attach to an existing view; each
 * goes through ViewDataBinding, and the overloads without a component pass DataBindingUtil's
 * default component. A subclass implements setCell, which stores the cell and schedules the views
 * to be refreshed from it.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.screens.terminal.cells.TerminalSelectionCell;

public abstract class ItemTerminalSelectionCardBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final AppCompatImageView terminalImage;

  @NonNull
  public final TextView title;

  /**
   * Read back by getCell; set it through setCell, because a direct assignment does not mark the
   * binding dirty and the views would keep showing the previous cell.
   */
  @Bindable
  protected TerminalSelectionCell mCell;

  /**
   * Receives views already resolved from the inflated layout; _localFieldCount is handed straight
   * to ViewDataBinding as the number of observable fields this binding watches.
   */
  protected ItemTerminalSelectionCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootContainer, AppCompatImageView terminalImage, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootContainer = rootContainer;
    this.terminalImage = terminalImage;
    this.title = title;
  }

  public abstract void setCell(@Nullable TerminalSelectionCell cell);

  @Nullable
  public TerminalSelectionCell getCell() {
    return mCell;
  }

  @NonNull
  public static ItemTerminalSelectionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTerminalSelectionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout under root, attaching it only when attachToRoot is true,
    // and returns the binding created for that layout id.
    return ViewDataBinding.<ItemTerminalSelectionCardBinding>inflateInternal(inflater, R.layout.item_terminal_selection_card, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTerminalSelectionCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTerminalSelectionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a container itself.
    return ViewDataBinding.<ItemTerminalSelectionCardBinding>inflateInternal(inflater, R.layout.item_terminal_selection_card, null, false, component);
  }

  @NonNull
  public static ItemTerminalSelectionCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTerminalSelectionCardBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of an item_terminal_selection_card layout.
    return (ItemTerminalSelectionCardBinding)bind(component, view, R.layout.item_terminal_selection_card);
  }
}
