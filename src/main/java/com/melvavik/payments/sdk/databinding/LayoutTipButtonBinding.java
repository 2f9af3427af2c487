/*
 * Declares the bindable state of a tip button layout: a title resource, an amount resource, a
 * display amount string, a button id, a nullable selected flag and a selection callback that takes
 * an Integer. The setters are abstract, so the implementing class decides whether a change
 * triggers a rebind, and each getter returns its stored field. Every static inflate and bind
 * factory uses layout_tip_button; the overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the overload that takes an Object.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class LayoutTipButtonBinding extends ViewDataBinding {
  @Bindable
  protected int mTitleResource;

  @Bindable
  protected int mAmountResource;

  @Bindable
  protected String mDisplayAmount;

  @Bindable
  protected int mButtonId;

  /**
   * Boxed so it can be null; the implementing class unboxes null to false.
   */
  @Bindable
  protected Boolean mSelectedState;

  /**
   * The implementing class invokes this with mButtonId when the root view is clicked.
   */
  @Bindable
  protected Function1<Integer, Unit> mOnSelected;

  protected LayoutTipButtonBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setTitleResource(int titleResource);

  public int getTitleResource() {
    return mTitleResource;
  }

  public abstract void setAmountResource(int amountResource);

  public int getAmountResource() {
    return mAmountResource;
  }

  public abstract void setDisplayAmount(String displayAmount);

  public String getDisplayAmount() {
    return mDisplayAmount;
  }

  public abstract void setButtonId(int buttonId);

  public int getButtonId() {
    return mButtonId;
  }

  public abstract void setSelectedState(Boolean selectedState);

  public Boolean getSelectedState() {
    return mSelectedState;
  }

  public abstract void setOnSelected(Function1<Integer, Unit> onSelected);

  public Function1<Integer, Unit> getOnSelected() {
    return mOnSelected;
  }

  public static LayoutTipButtonBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static LayoutTipButtonBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // Inflates layout_tip_button into root and attaches it only when attachToRoot is true, then
    // returns the binding tied to the inflated view.
    return ViewDataBinding.<LayoutTipButtonBinding>inflateInternal(inflater, R.layout.layout_tip_button, root, attachToRoot, component);
  }

  public static LayoutTipButtonBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static LayoutTipButtonBinding inflate(LayoutInflater inflater, Object component) {
    // A null parent and false mean the view is inflated detached, and the caller has to add it to
    // a view hierarchy.
    return ViewDataBinding.<LayoutTipButtonBinding>inflateInternal(inflater, R.layout.layout_tip_button, null, false, component);
  }

  public static LayoutTipButtonBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static LayoutTipButtonBinding bind(View view, Object component) {
    // Binds a view that already exists and was inflated from layout_tip_button, then casts the
    // result to this type.
    return (LayoutTipButtonBinding)bind(component, view, R.layout.layout_tip_button);
  }
}
