/*
 * Holds the seven views of the item_receipt_composite_input layout and the ReceiptCell bound to
 * them. Static factories inflate the layout or bind an existing view and return the binding object
 * for it. Each non-deprecated factory forwards to its deprecated twin with DataBindingUtil's
 * default component, and that twin calls the ViewDataBinding base class.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell;

public abstract class ItemReceiptCompositeInputBinding extends ViewDataBinding {
  @NonNull
  public final TextView button;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView error;

  @NonNull
  public final EditText input;

  @NonNull
  public final ConstraintLayout outline;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView title;

  /**
   * The bound cell, written through setCell; getCell returns null until a cell is set.
   */
  @Bindable
  protected ReceiptCell mCell;

  protected ItemReceiptCompositeInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView button, ConstraintLayout container, TextView error, EditText input,
      ConstraintLayout outline, ProgressBar progress, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.container = container;
    this.error = error;
    this.input = input;
    this.outline = outline;
    this.progress = progress;
    this.title = title;
  }

  /**
   * Accepts null; the subclass stores the cell, sets its dirty bit and schedules a rebind.
   */
  public abstract void setCell(@Nullable ReceiptCell cell);

  @Nullable
  public ReceiptCell getCell() {
    return mCell;
  }

  @NonNull
  public static ItemReceiptCompositeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemReceiptCompositeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and when attachToRoot is true the inflated view is also
    // added to it.
    return ViewDataBinding.<ItemReceiptCompositeInputBinding>inflateInternal(inflater, R.layout.item_receipt_composite_input, root, attachToRoot, component);
  }

  @NonNull
  public static ItemReceiptCompositeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemReceiptCompositeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view is returned unattached and gets no layout parameters
    // from a parent.
    return ViewDataBinding.<ItemReceiptCompositeInputBinding>inflateInternal(inflater, R.layout.item_receipt_composite_input, null, false, component);
  }

  public static ItemReceiptCompositeInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemReceiptCompositeInputBinding bind(@NonNull View view,
      @Nullable Object component) {
    // view must be the root of an item_receipt_composite_input layout; the result of the base bind
    // is cast to this type.
    return (ItemReceiptCompositeInputBinding)bind(component, view, R.layout.item_receipt_composite_input);
  }
}
