/*
 * Exposes the two views of fragment_transaction_unable_to_cancel, an image and a title, as public
 * final fields, and offers static factories that create the binding. Overloads without a component
 * supply DataBindingUtil's default and forward to the deprecated ones, which call inflateInternal
 * or bind with R.layout.fragment_transaction_unable_to_cancel. The subclass chosen for the
 * returned object supplies the views through the protected constructor.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

/**
 * Binding for fragment_transaction_unable_to_cancel, shown for a few seconds. It has no variables.
 */
public abstract class FragmentTransactionUnableToCancelBinding extends ViewDataBinding {
  /**
   * This is an AppCompatImageView field, so the view at this id in the layout must be that class
   * or a subclass for the cast to succeed.
   */
  @NonNull
  public final AppCompatImageView errorImage;

  @NonNull
  public final TextView title;

  /**
   * The views arrive already cast; _localFieldCount tells ViewDataBinding how many observable
   * fields the subclass tracks.
   */
  protected FragmentTransactionUnableToCancelBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView errorImage, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.errorImage = errorImage;
    this.title = title;
  }

  @NonNull
  public static FragmentTransactionUnableToCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the tree is added to root; with false, root is used only for layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionUnableToCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionUnableToCancelBinding>inflateInternal(inflater, R.layout.fragment_transaction_unable_to_cancel, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTransactionUnableToCancelBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller attaches the returned root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionUnableToCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionUnableToCancelBinding>inflateInternal(inflater, R.layout.fragment_transaction_unable_to_cancel, null, false, component);
  }

  @NonNull
  public static FragmentTransactionUnableToCancelBinding bind(@NonNull View view) {
    // Wraps a tree already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionUnableToCancelBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_transaction_unable_to_cancel, or the cast fails.
    return (FragmentTransactionUnableToCancelBinding)bind(component, view, R.layout.fragment_transaction_unable_to_cancel);
  }
}
