/*
 * Binding base for the receipt-progress layout: it holds the layout's four views as final fields
 * and offers inflate and bind entry points tied to R.layout.fragment_receipt_progress. The
 * non-deprecated overloads pass DataBindingUtil's default component on to their deprecated
 * counterparts, which hand the layout id to ViewDataBinding.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.melvavik.payments.sdk.R;

public abstract class FragmentReceiptProgressBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final LottieAnimationView loader;
    @NonNull
    public final ConstraintLayout loaderContainer;
    @NonNull
    public final TextView sendingReceiptTitle;
    /**
     * Called by the concrete binding with views already taken from the inflated layout; the fields
     * are set once, after the base constructor.
     */
    protected FragmentReceiptProgressBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout container
        , LottieAnimationView loader
        , ConstraintLayout loaderContainer
        , TextView sendingReceiptTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.loader = loader;
        this.loaderContainer = loaderContainer;
        this.sendingReceiptTitle = sendingReceiptTitle;
    }
    @NonNull
    public static FragmentReceiptProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentReceiptProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot follows LayoutInflater: true adds the inflated view to root, while false
        // uses root only for layout parameters.
        return (FragmentReceiptProgressBinding)ViewDataBinding.<FragmentReceiptProgressBinding>inflateInternal(inflater, R.layout.fragment_receipt_progress, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentReceiptProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentReceiptProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the layout is inflated detached.
        return (FragmentReceiptProgressBinding)ViewDataBinding.<FragmentReceiptProgressBinding>inflateInternal(inflater, R.layout.fragment_receipt_progress, null, false, component);
    }
    @NonNull
    public static FragmentReceiptProgressBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentReceiptProgressBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from fragment_receipt_progress instead of inflating a new
        // one.
        return (FragmentReceiptProgressBinding)bind(component, view, R.layout.fragment_receipt_progress);
    }
}
