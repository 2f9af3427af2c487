/*
 * Declares the views and the two bindable variables of the transaction-complete layout, along with
 * static factories that inflate that layout or attach to an existing view and return the matching
 * binding subclass. The subclasses implement the setters, so whether setting a variable refreshes
 * any view depends on the subclass created.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding;

public abstract class FragmentTransactionCompleteBinding extends ViewDataBinding {
    @NonNull
    public final TextView amount;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final TextView doneButton;
    @NonNull
    public final Guideline guideline;
    @NonNull
    public final LottieAnimationView successAnimation;
    @NonNull
    public final TextView title;
    /**
     * Holds the view model last passed to setViewModel; getViewModel returns it without starting a
     * rebind.
     */
    @Bindable
    protected TransactionViewModel mViewModel;
    /**
     * Holds the value last passed to setError; getError returns it as stored.
     */
    @Bindable
    protected ErrorBinding mError;

    /**
     * _localFieldCount is the number of observed fields the subclass tracks; each view argument
     * comes from the subclass's mapped bindings array and may be null.
     */
    protected FragmentTransactionCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView amount,
            ConstraintLayout container, TextView doneButton, Guideline guideline,
            LottieAnimationView successAnimation, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.amount = amount;
        this.container = container;
        this.doneButton = doneButton;
        this.guideline = guideline;
        this.successAnimation = successAnimation;
        this.title = title;
    }

    public abstract void setViewModel(@Nullable TransactionViewModel viewModel);

    @Nullable
    public TransactionViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setError(@Nullable ErrorBinding error);

    @Nullable
    public ErrorBinding getError() {
        return mError;
    }

    /**
     * Uses the library's default component. With attachToRoot false, root only supplies layout
     * parameters and the view is not added to it.
     */
    @NonNull
    public static FragmentTransactionCompleteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentTransactionCompleteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_transaction_complete and returns the binding for
        // whichever resource variant of that layout was resolved.
        return ViewDataBinding.<FragmentTransactionCompleteBinding>inflateInternal(inflater, R.layout.fragment_transaction_complete, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static FragmentTransactionCompleteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With no parent, the inflated root gets no layout parameters from a container and is not
        // attached.
        return ViewDataBinding.<FragmentTransactionCompleteBinding>inflateInternal(inflater, R.layout.fragment_transaction_complete, null, false, component);
    }

    @NonNull
    public static FragmentTransactionCompleteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view must be the root of an already-inflated fragment_transaction_complete layout.
     */
    public static FragmentTransactionCompleteBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentTransactionCompleteBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentTransactionCompleteBinding)bind(component, view, R.layout.fragment_transaction_complete);
    }
}
