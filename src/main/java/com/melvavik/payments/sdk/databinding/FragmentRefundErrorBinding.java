/*
 * Declares view references for the refund error layout and two bindable variables, an ErrorBinding
 * and a RefundViewModel, whose setters subclasses implement. Subclasses pass the views in through
 * the constructor. Static inflate and bind overloads create the binding for fragment_refund_error
 * or attach it to a view already inflated from it. The overloads without a component argument
 * supply DataBindingUtil's default component and delegate to the ones that take it.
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
import com.melvavik.payments.sdk.presentation.refund.RefundViewModel;
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding;

public abstract class FragmentRefundErrorBinding extends ViewDataBinding {

    public final TextView bottomCancelButton;

    public final ConstraintLayout buttonContainer;

    public final ConstraintLayout contentContainer;

    public final TextView description;

    public final AppCompatImageView errorImage;

    public final Guideline guideline;

    public final TextView link;

    public final TextView retryButton;

    public final TextView title;


    @Bindable
    protected ErrorBinding mError;
    /**
     * Holds the value last passed to setViewModel, observable as the viewModel property.
     */
    @Bindable
    protected RefundViewModel mViewModel;

    protected FragmentRefundErrorBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView bottomCancelButton
        , ConstraintLayout buttonContainer
        , ConstraintLayout contentContainer
        , TextView description
        , AppCompatImageView errorImage
        , Guideline guideline
        , TextView link
        , TextView retryButton
        , TextView title
    ) {
        // _localFieldCount sets how many observable slots the base class reserves for this
        // binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomCancelButton = bottomCancelButton;
        this.buttonContainer = buttonContainer;
        this.contentContainer = contentContainer;
        this.description = description;
        this.errorImage = errorImage;
        this.guideline = guideline;
        this.link = link;
        this.retryButton = retryButton;
        this.title = title;
    }

    /**
     * Subclasses store the error and decide how it reaches the views.
     */
    public abstract void setError(@Nullable ErrorBinding error);

    @Nullable
    public ErrorBinding getError() {
        return mError;
    }



    public abstract void setViewModel(@Nullable RefundViewModel viewModel);

    @Nullable
    public RefundViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentRefundErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component; the view joins root only when attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRefundErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_refund_error and returns the binding created for it.
        return ViewDataBinding.<FragmentRefundErrorBinding>inflateInternal(inflater, R.layout.fragment_refund_error, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentRefundErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRefundErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the view is detached and no container layout params apply.
        return ViewDataBinding.<FragmentRefundErrorBinding>inflateInternal(inflater, R.layout.fragment_refund_error, null, false, component);
    }
    @NonNull
    public static FragmentRefundErrorBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRefundErrorBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view came from fragment_refund_error.
        return (FragmentRefundErrorBinding)bind(component, view, R.layout.fragment_refund_error);
    }
}
