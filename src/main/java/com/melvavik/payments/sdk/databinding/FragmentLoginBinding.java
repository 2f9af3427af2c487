/*
 * Holds the log-in screen's six views and the AuthenticationViewModel slot, and provides the
 * inflate and bind entry points for fragment_login. Every overload reaches the library's
 * inflateInternal or bind with this layout's id. The concrete subclass picked there for the
 * inflated variant supplies the views and implements setViewModel. That subclass wires the view
 * model's state to the inputs and the progress bar.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel;

/**
 * Binding for fragment_login: email or mobile number, password and the log-in button. The view
 * model's authentication state disables the inputs and shows the progress bar while it loads.
 */
public abstract class FragmentLoginBinding extends ViewDataBinding {
  /**
   * Not driven by the view model: the subclass only sets the inputs, the log-in button and the
   * progress bar.
   */
  @NonNull
  public final TextView error;

  /**
   * Enabled only while the authentication state is not loading; each rebind overwrites any enabled
   * value set elsewhere.
   */
  @NonNull
  public final AppCompatEditText input;

  @NonNull
  public final TextView loginButton;

  @NonNull
  public final AppCompatEditText passwordInput;

  /**
   * Its visibility follows the loading state on each rebind.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  /**
   * Read by getViewModel; the subclass writes it and marks the binding dirty.
   */
  @Bindable
  protected AuthenticationViewModel mViewModel;

  /**
   * Views arrive in this parameter order; the subclass maps its array slots onto these parameters.
   */
  protected FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView error, AppCompatEditText input, TextView loginButton,
      AppCompatEditText passwordInput, ProgressBar progressBar, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.error = error;
    this.input = input;
    this.loginButton = loginButton;
    this.passwordInput = passwordInput;
    this.progressBar = progressBar;
    this.title = title;
  }

  /**
   * The subclass stores the model and requests a rebind, so the inputs switch to the new model's
   * state on the next pass.
   */
  public abstract void setViewModel(@Nullable AuthenticationViewModel viewModel);

  @Nullable
  public AuthenticationViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the root to root; false only borrows root's layout parameters.
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other inflate methods.
   */
  @Deprecated
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the caller adds the returned root to a hierarchy itself.
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, null, false, component);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant should be used by generated code only. Prefer the other bind methods.
   */
  @Deprecated
  @NonNull
  public static FragmentLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of fragment_login, or the cast fails.
    return (FragmentLoginBinding)bind(component, view, R.layout.fragment_login);
  }
}
