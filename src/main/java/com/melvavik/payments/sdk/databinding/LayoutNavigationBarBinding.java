/*
 * Declares the typed binding for the navigation bar layout, with the layout's four views as final
 * fields and the bindable values the subclass pushes into them. The bindable values are title text
 * or resource, icon drawable or resource, visibility flags, item colour, result-button state and a
 * click delegate. Setters are abstract, so the implementing subclass decides what each change
 * triggers, while the getters here just return the stored field. The static inflate and bind
 * factories build an instance either by inflating the layout or by wrapping a view that already
 * exists. The overloads without a component pass DataBindingUtil's default component.
 */
package com.melvavik.payments.sdk.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.delegate.NavigationBarDelegate;

public abstract class LayoutNavigationBarBinding extends ViewDataBinding {
  /**
   * The back arrow shows whichever of the icon drawable or icon resource was applied last, tinted
   * with the item colour; clicking it goes to the delegate.
   */
  @NonNull
  public final AppCompatImageView backArrow;

  @NonNull
  public final AppCompatTextView navTitle;

  @NonNull
  public final ConstraintLayout navigationBar;

  @NonNull
  public final AppCompatButton resultButton;

  /**
   * mTitle and mTitleResId both feed the same title view, so a caller should normally set only one
   * of them.
   */
  @Bindable
  protected String mTitle;

  @Bindable
  protected int mTitleResId;

  @Bindable
  protected boolean mIsTitleVisible;

  @Bindable
  protected int mNavIconResId;

  @Bindable
  protected Drawable mNavIcon;

  @Bindable
  protected boolean mIsLeftNavIconVisible;

  @Bindable
  protected boolean mIsRightNavIconVisible;

  @Bindable
  protected int mColorForItems;

  /**
   * Receives the left-arrow and result-button clicks; while it is null, clicks do nothing.
   */
  @Bindable
  protected NavigationBarDelegate mDelegate;

  @Bindable
  protected boolean mIsResultButtonEnabled;

  @Bindable
  protected boolean mIsResultButtonVisible;

  @Bindable
  protected int mResultButtonResId;

  /**
   * The subclass locates the views in the inflated hierarchy and hands them in here;
   * _localFieldCount is passed on to ViewDataBinding unchanged.
   */
  protected LayoutNavigationBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView backArrow, AppCompatTextView navTitle, ConstraintLayout navigationBar,
      AppCompatButton resultButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backArrow = backArrow;
    this.navTitle = navTitle;
    this.navigationBar = navigationBar;
    this.resultButton = resultButton;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  public abstract void setTitleResId(int titleResId);

  public int getTitleResId() {
    return mTitleResId;
  }

  public abstract void setIsTitleVisible(boolean isTitleVisible);

  public boolean getIsTitleVisible() {
    return mIsTitleVisible;
  }

  public abstract void setNavIconResId(int navIconResId);

  public int getNavIconResId() {
    return mNavIconResId;
  }

  public abstract void setNavIcon(@Nullable Drawable navIcon);

  @Nullable
  public Drawable getNavIcon() {
    return mNavIcon;
  }

  public abstract void setIsLeftNavIconVisible(boolean isLeftNavIconVisible);

  public boolean getIsLeftNavIconVisible() {
    return mIsLeftNavIconVisible;
  }

  public abstract void setIsRightNavIconVisible(boolean isRightNavIconVisible);

  public boolean getIsRightNavIconVisible() {
    return mIsRightNavIconVisible;
  }

  public abstract void setColorForItems(int colorForItems);

  public int getColorForItems() {
    return mColorForItems;
  }

  public abstract void setDelegate(@Nullable NavigationBarDelegate delegate);

  @Nullable
  public NavigationBarDelegate getDelegate() {
    return mDelegate;
  }

  public abstract void setIsResultButtonEnabled(boolean isResultButtonEnabled);

  public boolean getIsResultButtonEnabled() {
    return mIsResultButtonEnabled;
  }

  public abstract void setIsResultButtonVisible(boolean isResultButtonVisible);

  public boolean getIsResultButtonVisible() {
    return mIsResultButtonVisible;
  }

  public abstract void setResultButtonResId(int resultButtonResId);

  public int getResultButtonResId() {
    return mResultButtonResId;
  }

  /**
   * Inflates layout_navigation_bar; when attachToRoot is false, root only supplies layout
   * parameters and the new view is not added to it.
   */
  @NonNull
  public static LayoutNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the three-argument form but with an explicit binding component, which is passed
   * through to inflateInternal.
   */
  @Deprecated
  @NonNull
  public static LayoutNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutNavigationBarBinding>inflateInternal(inflater, R.layout.layout_navigation_bar, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root has no parent layout parameters and is not
   * attached anywhere.
   */
  @NonNull
  public static LayoutNavigationBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutNavigationBarBinding>inflateInternal(inflater, R.layout.layout_navigation_bar, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from layout_navigation_bar instead of inflating a new
   * one.
   */
  @NonNull
  public static LayoutNavigationBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutNavigationBarBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding class to build for the view; the cast
    // assumes the view came from this layout.
    return (LayoutNavigationBarBinding)bind(component, view, R.layout.layout_navigation_bar);
  }
}
