/*
 * Declares the six views of item_receipt as public fields and the ReceiptCell bound to them.
 * setCell is abstract and implemented by the concrete binding. getCell only reads mCell, which
 * stays null until that binding stores a cell. The inflate and bind overloads mirror each other:
 * those without a component pass DataBindingUtil's default one, and all resolve the concrete
 * binding from R.layout.item_receipt.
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
import com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell;

/**
 * Holds the views of item_receipt (a receipt cell with one button, for printing or viewing) and the
 * bound ReceiptCell.
 */
public abstract class ItemReceiptBinding extends ViewDataBinding {
  @NonNull
  public final TextView button;

  @NonNull
  public final AppCompatImageView completeIcon;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ConstraintLayout outline;

  @NonNull
  public final TextView title;

  /**
   * Protected so the concrete binding's setCell can write it; getCell reads it without locking.
   */
  @Bindable
  protected ReceiptCell mCell;

  /**
   * The views arrive in alphabetical order of their ids and are stored as given; the count of
   * observed fields goes to the parent.
   */
  protected ItemReceiptBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView button, AppCompatImageView completeIcon, ConstraintLayout container,
      AppCompatImageView icon, ConstraintLayout outline, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.completeIcon = completeIcon;
    this.container = container;
    this.icon = icon;
    this.outline = outline;
    this.title = title;
  }

  public abstract void setCell(@Nullable ReceiptCell cell);

  @Nullable
  public ReceiptCell getCell() {
    return mCell;
  }

  @NonNull
  public static ItemReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true also adds the cell to root; false leaves root only as a source of layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static ItemReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemReceiptBinding>inflateInternal(inflater, R.layout.item_receipt, root, attachToRoot, component);
  }

  @NonNull
  public static ItemReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static ItemReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Built detached, with no parent and so no parent layout parameters; the caller must add the
    // root itself.
    return ViewDataBinding.<ItemReceiptBinding>inflateInternal(inflater, R.layout.item_receipt, null, false, component);
  }

  @NonNull
  public static ItemReceiptBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static ItemReceiptBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of item_receipt, or the cast fails.
    return (ItemReceiptBinding)bind(component, view, R.layout.item_receipt);
  }
}
