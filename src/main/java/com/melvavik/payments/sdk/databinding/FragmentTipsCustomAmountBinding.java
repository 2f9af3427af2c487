/*
 * Declares the typed binding for the fragment_tips_custom_amount layout. It holds the nested
 * enter-amount binding and the bindable tips view model, and its static factories inflate or bind
 * that layout and return the result with this type. The overloads that take no component pass
 * DataBindingUtil's default component on to the deprecated overloads, which do the work.
 * Subclasses implement setViewModel, and that method is how a view model reaches the nested
 * layout.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.tips.TipsViewModel;

public abstract class FragmentTipsCustomAmountBinding extends ViewDataBinding {
  @NonNull
  public final LayoutEnterAmountBinding enterAmountLayout;

  @Bindable
  protected TipsViewModel mViewModel;

  protected FragmentTipsCustomAmountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutEnterAmountBinding enterAmountLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.enterAmountLayout = enterAmountLayout;
  }

  public abstract void setViewModel(@Nullable TipsViewModel viewModel);

  @Nullable
  public TipsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTipsCustomAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so callers don't need to supply one. Results are the same as the
    // four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTipsCustomAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_tips_custom_amount. When attachToRoot is false, root only
    // supplies layout parameters, and the returned binding's root is not added to it.
    return ViewDataBinding.<FragmentTipsCustomAmountBinding>inflateInternal(inflater, R.layout.fragment_tips_custom_amount, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTipsCustomAmountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTipsCustomAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view comes back detached and has no parent layout
    // parameters.
    return ViewDataBinding.<FragmentTipsCustomAmountBinding>inflateInternal(inflater, R.layout.fragment_tips_custom_amount, null, false, component);
  }

  public static FragmentTipsCustomAmountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTipsCustomAmountBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id so the data-binding mapper can choose the binding class for it. The
    // cast only holds if the view was inflated from fragment_tips_custom_amount.
    return (FragmentTipsCustomAmountBinding)bind(component, view, R.layout.fragment_tips_custom_amount);
  }
}
