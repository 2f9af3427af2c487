/*
 * Declares typed handles for the receipt layout's WebView and its container, one bindable html
 * string, and static factories that inflate the layout or bind it to an existing view. The html
 * value lives in a protected field written by the subclass's setHtml and read back by getHtml. The
 * overloads without a component use DataBindingUtil's default component and delegate to those that
 * pass R.layout.fragment_html_receipt to the framework.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

public abstract class FragmentHtmlReceiptBinding extends ViewDataBinding {
  @NonNull
  public final WebView htmlText;

  @NonNull
  public final ConstraintLayout mainContainer;

  @Bindable
  protected String mHtml;

  /**
   * The subclass passes the WebView before the container, and this parameter order fixes which
   * field each view lands in.
   */
  protected FragmentHtmlReceiptBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView htmlText, ConstraintLayout mainContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.htmlText = htmlText;
    this.mainContainer = mainContainer;
  }

  /**
   * How the string reaches the WebView is decided by the subclass.
   */
  public abstract void setHtml(@Nullable String html);

  @Nullable
  public String getHtml() {
    return mHtml;
  }

  /**
   * Supplies the default binding component; root and attachToRoot behave as in LayoutInflater.
   */
  @NonNull
  public static FragmentHtmlReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHtmlReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentHtmlReceiptBinding>inflateInternal(inflater, R.layout.fragment_html_receipt, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent and without attaching.
   */
  @NonNull
  public static FragmentHtmlReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHtmlReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentHtmlReceiptBinding>inflateInternal(inflater, R.layout.fragment_html_receipt, null, false, component);
  }

  public static FragmentHtmlReceiptBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHtmlReceiptBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the framework returning the binding generated for this layout id.
    return (FragmentHtmlReceiptBinding)bind(component, view, R.layout.fragment_html_receipt);
  }
}
