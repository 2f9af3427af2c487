/*
 * Declares the view references and the view model slot for the refund-complete layout, plus static
 * factories that inflate that layout or attach to an inflated view. Subclasses receive the views
 * through the constructor and implement setViewModel. The inflate and bind overloads without a
 * component argument supply DataBindingUtil's default component and delegate to the overloads that
 * take one.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.refund.RefundViewModel;

public abstract class FragmentRefundCompleteBinding extends ViewDataBinding {

    public final TextView amount;

    public final TextView doneButton;

    public final Guideline guideline;

    public final LottieAnimationView successAnimation;

    public final TextView title;


    @Bindable
    protected RefundViewModel mViewModel;

    protected FragmentRefundCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView amount
        , TextView doneButton
        , Guideline guideline
        , LottieAnimationView successAnimation
        , TextView title
    ) {
        // _localFieldCount tells the base class how many observable slots to reserve for this
        // binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.amount = amount;
        this.doneButton = doneButton;
        this.guideline = guideline;
        this.successAnimation = successAnimation;
        this.title = title;
    }

    public abstract void setViewModel(@Nullable RefundViewModel viewModel);

    @Nullable
    public RefundViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentRefundCompleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component; the inflated view is attached to root only when attachToRoot
        // is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRefundCompleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_refund_complete and returns the binding created for
        // it.
        return ViewDataBinding.<FragmentRefundCompleteBinding>inflateInternal(inflater, R.layout.fragment_refund_complete, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentRefundCompleteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRefundCompleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the view is not attached and no container layout params
        // apply.
        return ViewDataBinding.<FragmentRefundCompleteBinding>inflateInternal(inflater, R.layout.fragment_refund_complete, null, false, component);
    }
    @NonNull
    public static FragmentRefundCompleteBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentRefundCompleteBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from fragment_refund_complete.
        return (FragmentRefundCompleteBinding)bind(component, view, R.layout.fragment_refund_complete);
    }
}
