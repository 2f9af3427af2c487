/*
 * Holds the four views of fragment_transaction_signature as public final fields, including the
 * SignatureView, and provides static inflate and bind factories. Overloads without a component
 * fetch DataBindingUtil's default and forward to the deprecated ones, which inflate or bind
 * R.layout.fragment_transaction_signature. Which subclass is returned depends on the layout
 * variant the resources resolve to.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.screens.transaction.views.SignatureView;

/**
 * Binding for fragment_transaction_signature: the signature pad with clear and done. It has no
 * variables.
 */
public abstract class FragmentTransactionSignatureBinding extends ViewDataBinding {
  /**
   * Both buttons are plain TextViews; no click handling is set in this class.
   */
  @NonNull
  public final TextView clearButton;

  @NonNull
  public final TextView doneButton;

  /**
   * Typed as SignatureView, so the layout must declare that class at this id, or the cast in the
   * subclass fails.
   */
  @NonNull
  public final SignatureView signatureView;

  @NonNull
  public final TextView title;

  /**
   * The views come in already cast; _localFieldCount is the number of observable fields the
   * subclass tracks.
   */
  protected FragmentTransactionSignatureBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView clearButton, TextView doneButton, SignatureView signatureView,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearButton = clearButton;
    this.doneButton = doneButton;
    this.signatureView = signatureView;
    this.title = title;
  }

  @NonNull
  public static FragmentTransactionSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the tree is added to root; with false, root is used only to build
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionSignatureBinding>inflateInternal(inflater, R.layout.fragment_transaction_signature, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTransactionSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionSignatureBinding>inflateInternal(inflater, R.layout.fragment_transaction_signature, null, false, component);
  }

  @NonNull
  public static FragmentTransactionSignatureBinding bind(@NonNull View view) {
    // Reuses an already inflated tree instead of creating views.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionSignatureBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_transaction_signature, or the cast fails.
    return (FragmentTransactionSignatureBinding)bind(component, view, R.layout.fragment_transaction_signature);
  }
}
