/*
 * Holds the six views of the item_receipt_input layout and the ReceiptCell bound to them. Static
 * factories inflate the layout or bind an existing view, and the plain overloads pass
 * DataBindingUtil's default component to the deprecated ones.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell;

public abstract class ItemReceiptInputBinding extends ViewDataBinding {
  /**
   * clearText gets no bound value in ItemReceiptInputBindingImpl; it is located by its view id
   * rather than by a binding tag.
   */
  @NonNull
  public final ImageView clearText;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView error;

  @NonNull
  public final EditText input;

  @NonNull
  public final ConstraintLayout outline;

  @NonNull
  public final ImageView warning;

  /**
   * Written by setCell in the subclass; getCell returns null until then.
   */
  @Bindable
  protected ReceiptCell mCell;

  protected ItemReceiptInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView clearText, ConstraintLayout container, TextView error, EditText input,
      ConstraintLayout outline, ImageView warning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearText = clearText;
    this.container = container;
    this.error = error;
    this.input = input;
    this.outline = outline;
    this.warning = warning;
  }

  /**
   * Accepts null; the subclass stores the cell, sets its dirty bit and requests a rebind.
   */
  public abstract void setCell(@Nullable ReceiptCell cell);

  @Nullable
  public ReceiptCell getCell() {
    return mCell;
  }

  @NonNull
  public static ItemReceiptInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemReceiptInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root gives layout parameters and, when attachToRoot is true, becomes the parent of the
    // inflated view.
    return ViewDataBinding.<ItemReceiptInputBinding>inflateInternal(inflater, R.layout.item_receipt_input, root, attachToRoot, component);
  }

  @NonNull
  public static ItemReceiptInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemReceiptInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the view is returned unattached.
    return ViewDataBinding.<ItemReceiptInputBinding>inflateInternal(inflater, R.layout.item_receipt_input, null, false, component);
  }

  public static ItemReceiptInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemReceiptInputBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an item_receipt_input layout; the base bind result is cast to this
    // type.
    return (ItemReceiptInputBinding)bind(component, view, R.layout.item_receipt_input);
  }
}
