/*
 * Declares typed handles for the five views of the error snackbar layout and the static factories
 * that inflate it or bind it to an existing view. It has no bindable variables, so it carries
 * views only. The overloads without a component use DataBindingUtil's default component and
 * delegate to those that pass R.layout.fragment_error_snackbar to the framework.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

public abstract class FragmentErrorSnackbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView errorIcon;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final CardView snackbar;

  @NonNull
  public final TextView snackbarText;

  /**
   * The subclass must pass the views in this parameter order, because each one is stored directly
   * in its final field.
   */
  protected FragmentErrorSnackbarBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView closeButton, ImageView errorIcon,
      ConstraintLayout rootContainer, CardView snackbar, TextView snackbarText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.errorIcon = errorIcon;
    this.rootContainer = rootContainer;
    this.snackbar = snackbar;
    this.snackbarText = snackbarText;
  }

  /**
   * Supplies the default binding component; root and attachToRoot behave as in LayoutInflater.
   */
  @NonNull
  public static FragmentErrorSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentErrorSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentErrorSnackbarBinding>inflateInternal(inflater, R.layout.fragment_error_snackbar, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent and without attaching.
   */
  @NonNull
  public static FragmentErrorSnackbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentErrorSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentErrorSnackbarBinding>inflateInternal(inflater, R.layout.fragment_error_snackbar, null, false, component);
  }

  public static FragmentErrorSnackbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentErrorSnackbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the framework returning the binding generated for this layout id.
    return (FragmentErrorSnackbarBinding)bind(component, view, R.layout.fragment_error_snackbar);
  }
}
