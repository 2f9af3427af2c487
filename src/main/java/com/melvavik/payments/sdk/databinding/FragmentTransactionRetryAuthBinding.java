/*
 * Holds the five views of fragment_transaction_retry_auth as public final fields, and offers
 * static inflate and bind factories that return the binding for whichever variant of the layout is
 * inflated. The component-free overloads pass DataBindingUtil's default component to the
 * deprecated ones, which call inflateInternal or bind with
 * R.layout.fragment_transaction_retry_auth.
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
 * Binding for fragment_transaction_retry_auth: retry the authorisation or stop. The fragment sets
 * the texts; there are no variables.
 */
public abstract class FragmentTransactionRetryAuthBinding extends ViewDataBinding {
  @NonNull
  public final TextView description;

  /**
   * Typed as AppCompatImageView, so the layout must use that class or a subclass at this id, or
   * the cast in the subclass constructor fails.
   */
  @NonNull
  public final AppCompatImageView errorImage;

  @NonNull
  public final TextView quitButton;

  @NonNull
  public final TextView retryButton;

  @NonNull
  public final TextView title;

  /**
   * Each field is assigned once here and never changes; callers read the fields after inflate or
   * bind returns.
   */
  protected FragmentTransactionRetryAuthBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView description, AppCompatImageView errorImage,
      TextView quitButton, TextView retryButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.errorImage = errorImage;
    this.quitButton = quitButton;
    this.retryButton = retryButton;
    this.title = title;
  }

  @NonNull
  public static FragmentTransactionRetryAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated tree is added to root; with false, root is used only for
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionRetryAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionRetryAuthBinding>inflateInternal(inflater, R.layout.fragment_transaction_retry_auth, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTransactionRetryAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root view gets no layout parameters from its XML until the
    // caller adds it somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionRetryAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTransactionRetryAuthBinding>inflateInternal(inflater, R.layout.fragment_transaction_retry_auth, null, false, component);
  }

  @NonNull
  public static FragmentTransactionRetryAuthBinding bind(@NonNull View view) {
    // Wraps a view already inflated from this layout instead of creating one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTransactionRetryAuthBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_transaction_retry_auth, or the cast fails.
    return (FragmentTransactionRetryAuthBinding)bind(component, view, R.layout.fragment_transaction_retry_auth);
  }
}
