/*
 * Typed binding for the receipt container layout, which exposes a single view, the LinearLayout
 * cellContainer, and declares no bindable variables. Instances come from the static factories,
 * which either inflate layout_receipt_container or wrap a view already inflated from it.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

public abstract class LayoutReceiptContainerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout cellContainer;

  /**
   * cellContainer is handed in by the subclass after it has located the view in the inflated
   * hierarchy.
   */
  protected LayoutReceiptContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout cellContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cellContainer = cellContainer;
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters and the view is not added to
   * it.
   */
  @NonNull
  public static LayoutReceiptContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutReceiptContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutReceiptContainerBinding>inflateInternal(inflater, R.layout.layout_receipt_container, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root has no parent layout parameters.
   */
  @NonNull
  public static LayoutReceiptContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutReceiptContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutReceiptContainerBinding>inflateInternal(inflater, R.layout.layout_receipt_container, null, false, component);
  }

  /**
   * Wraps an existing view from layout_receipt_container using the default binding component.
   */
  @NonNull
  public static LayoutReceiptContainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutReceiptContainerBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, and the cast assumes the view was inflated from
    // this layout.
    return (LayoutReceiptContainerBinding)bind(component, view, R.layout.layout_receipt_container);
  }
}
