/*
 * Holds typed references to the four views of the fragment_print layout and one bindable
 * PrintViewModel variable. The static inflate and bind factories resolve that layout through
 * ViewDataBinding and return the concrete subclass, using DataBindingUtil's default component when
 * none is given. The subclass fills the view fields through the protected constructor and
 * implements setViewModel; getViewModel only reads back what that setter stored.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel;

public abstract class FragmentPrintBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LottieAnimationView loader;

  @NonNull
  public final TextView printingTitle;

  /**
   * Starts null and changes only through the subclass's setViewModel, so getViewModel returns null
   * until a view model has been set.
   */
  @Bindable
  protected PrintViewModel mViewModel;

  /**
   * The subclass passes views it has already located in the inflated hierarchy; _localFieldCount
   * tells ViewDataBinding how many observable objects it must be ready to track.
   */
  protected FragmentPrintBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, ConstraintLayout container,
      LottieAnimationView loader, TextView printingTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.container = container;
    this.loader = loader;
    this.printingTitle = printingTitle;
  }

  public abstract void setViewModel(@Nullable PrintViewModel viewModel);

  @Nullable
  public PrintViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * attachToRoot follows LayoutInflater: when true the new view is added to root, when false root
   * only supplies layout parameters.
   */
  @NonNull
  public static FragmentPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This varient should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPrintBinding>inflateInternal(inflater, R.layout.fragment_print, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add getRoot() to a view
   * hierarchy itself.
   */
  @NonNull
  public static FragmentPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This varient should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPrintBinding>inflateInternal(inflater, R.layout.fragment_print, null, false, component);
  }

  /**
   * The view must be the root of an already inflated fragment_print layout; the result is cast to
   * this type.
   */
  @NonNull
  public static FragmentPrintBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This varient should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentPrintBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentPrintBinding)bind(component, view, R.layout.fragment_print);
  }
}
