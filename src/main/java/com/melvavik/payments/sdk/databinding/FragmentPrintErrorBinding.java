/*
 * Holds typed references to the six views of fragment_print_error and two bindable variables, an
 * ErrorBinding and a PrintViewModel. The static inflate and bind factories resolve the layout
 * through ViewDataBinding and return the concrete subclass, defaulting to DataBindingUtil's
 * default component. The subclass implements both setters; the error it stores feeds the title and
 * description texts, while the getters only read back the stored values.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel;
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding;

public abstract class FragmentPrintErrorBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final AppCompatImageView errorImage;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final Guideline imageCentreGuideline;

  @NonNull
  public final TextView retryButton;

  /**
   * Set only through setError; the subclass reads it in executeBindings to build the title and
   * description, and a null error leaves both built from null values.
   */
  @Bindable
  protected ErrorBinding mError;

  @Bindable
  protected PrintViewModel mViewModel;

  /**
   * Views arrive already located by the subclass; _localFieldCount is the number of observable
   * objects ViewDataBinding tracks, one here for the error.
   */
  protected FragmentPrintErrorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, TextView description, AppCompatImageView errorImage,
      TextView errorTitle, Guideline imageCentreGuideline, TextView retryButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.description = description;
    this.errorImage = errorImage;
    this.errorTitle = errorTitle;
    this.imageCentreGuideline = imageCentreGuideline;
    this.retryButton = retryButton;
  }

  /**
   * The implementation registers the new error for change notifications and schedules a rebind, so
   * the texts follow the value.
   */
  public abstract void setError(@Nullable ErrorBinding error);

  @Nullable
  public ErrorBinding getError() {
    return mError;
  }

  public abstract void setViewModel(@Nullable PrintViewModel viewModel);

  @Nullable
  public PrintViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentPrintErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the
    // returned root view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This varient should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentPrintErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPrintErrorBinding>inflateInternal(inflater, R.layout.fragment_print_error, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPrintErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout parameters of the layout's root element are not
    // resolved against any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This varient should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentPrintErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPrintErrorBinding>inflateInternal(inflater, R.layout.fragment_print_error, null, false, component);
  }

  @NonNull
  public static FragmentPrintErrorBinding bind(@NonNull View view) {
    // The view must be the root of an inflated fragment_print_error layout; the result is cast to
    // this type.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This varient should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentPrintErrorBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentPrintErrorBinding)bind(component, view, R.layout.fragment_print_error);
  }
}
