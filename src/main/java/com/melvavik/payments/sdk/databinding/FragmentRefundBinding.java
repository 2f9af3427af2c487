/*
 * Binding base for the refund layout: it exposes eight views as final fields, the RefundViewModel
 * variable, and inflate and bind entry points tied to R.layout.fragment_refund. The non-deprecated
 * overloads supply DataBindingUtil's default component and delegate to the deprecated ones, which
 * pass the layout id to ViewDataBinding. Setting the view model is left abstract for the concrete
 * binding; getViewModel just returns the stored field.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.refund.RefundViewModel;

public abstract class FragmentRefundBinding extends ViewDataBinding {
    @NonNull
    public final TextView error;
    @NonNull
    public final AppCompatEditText input;
    @NonNull
    public final LinearLayout loginCardContainer;
    @NonNull
    public final LinearLayout loginContainer;
    @NonNull
    public final AppCompatEditText passwordInput;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView refundButton;
    @NonNull
    public final CheckBox rememberMeCheckbox;
    @Bindable
    protected RefundViewModel mViewModel;
    /**
     * Called by the concrete binding with views already taken from the inflated layout; each field
     * is assigned once, after the base constructor.
     */
    protected FragmentRefundBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView error
        , AppCompatEditText input
        , LinearLayout loginCardContainer
        , LinearLayout loginContainer
        , AppCompatEditText passwordInput
        , ProgressBar progressBar
        , TextView refundButton
        , CheckBox rememberMeCheckbox
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.error = error;
        this.input = input;
        this.loginCardContainer = loginCardContainer;
        this.loginContainer = loginContainer;
        this.passwordInput = passwordInput;
        this.progressBar = progressBar;
        this.refundButton = refundButton;
        this.rememberMeCheckbox = rememberMeCheckbox;
    }
    public abstract void setViewModel(@Nullable RefundViewModel viewModel);
    @Nullable
    public RefundViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static FragmentRefundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRefundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot follows LayoutInflater: true adds the inflated view to root, while false
        // uses root only for layout parameters.
        return (FragmentRefundBinding)ViewDataBinding.<FragmentRefundBinding>inflateInternal(inflater, R.layout.fragment_refund, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentRefundBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRefundBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the layout is inflated detached.
        return (FragmentRefundBinding)ViewDataBinding.<FragmentRefundBinding>inflateInternal(inflater, R.layout.fragment_refund, null, false, component);
    }
    @NonNull
    public static FragmentRefundBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRefundBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from fragment_refund instead of inflating a new one.
        return (FragmentRefundBinding)bind(component, view, R.layout.fragment_refund);
    }
}
