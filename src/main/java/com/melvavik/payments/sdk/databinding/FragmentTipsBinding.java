/*
 * Declares the typed view fields and the view model holder for the fragment_tips layout, and
 * provides the static entry points that create an instance. Every inflate overload without a
 * component passes DataBindingUtil's default one to the deprecated overload, which inflates
 * R.layout.fragment_tips through inflateInternal; bind does the same for a view that already
 * exists. The concrete subclass supplies the views through the protected constructor and
 * implements setViewModel, while getViewModel reads the shared mViewModel field.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.tips.TipsViewModel;

/**
 * Binding for fragment_tips: the tip choices (included tip buttons), the total and the pay button,
 * under the included navigation bar.
 */
public abstract class FragmentTipsBinding extends ViewDataBinding {
  /**
   * This field and navigation are bindings of included layouts rather than plain views, so their
   * own views are reached through these objects.
   */
  @NonNull
  public final LayoutTipButtonBinding customAmountButton;

  @NonNull
  public final LayoutNavigationBarBinding navigation;

  @NonNull
  public final AppCompatButton tipConfirmButton;

  @NonNull
  public final LinearLayout tipRowOne;

  @NonNull
  public final LinearLayout tipRowTwo;

  @NonNull
  public final AppCompatTextView totalAmount;

  @NonNull
  public final LinearLayoutCompat totalRow;

  /**
   * Null until a subclass's setViewModel stores a value; getViewModel returns it unchanged.
   */
  @Bindable
  protected TipsViewModel mViewModel;

  /**
   * The views arrive already cast from the subclass, in the parameter order shown.
   * _localFieldCount tells ViewDataBinding how many observable fields the subclass tracks.
   */
  protected FragmentTipsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutTipButtonBinding customAmountButton, LayoutNavigationBarBinding navigation,
      AppCompatButton tipConfirmButton, LinearLayout tipRowOne, LinearLayout tipRowTwo,
      AppCompatTextView totalAmount, LinearLayoutCompat totalRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.customAmountButton = customAmountButton;
    this.navigation = navigation;
    this.tipConfirmButton = tipConfirmButton;
    this.tipRowOne = tipRowOne;
    this.tipRowTwo = tipRowTwo;
    this.totalAmount = totalAmount;
    this.totalRow = totalRow;
  }

  public abstract void setViewModel(@Nullable TipsViewModel viewModel);

  @Nullable
  public TipsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTipsBinding>inflateInternal(inflater, R.layout.fragment_tips, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller must add the returned root view itself.
    return ViewDataBinding.<FragmentTipsBinding>inflateInternal(inflater, R.layout.fragment_tips, null, false, component);
  }

  @NonNull
  public static FragmentTipsBinding bind(@NonNull View view) {
    // Unlike inflate, this reuses an existing tree, such as a view already inflated from this
    // layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentTipsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_tips, or the cast fails.
    return (FragmentTipsBinding)bind(component, view, R.layout.fragment_tips);
  }
}
