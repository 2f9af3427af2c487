/*
 * Declares the transaction-error screen's view references and its two bindable variables, and
 * leaves setError and setViewModel to concrete subclasses. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.fragment_transaction_error. bind attaches to a
 * view already inflated from that layout. The overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent(). The getters simply return the protected fields, so they
 * reflect whatever a subclass setter stored.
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
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel;
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding;

public abstract class FragmentTransactionErrorBinding extends ViewDataBinding {
    @NonNull
    public final TextView alternateActionButton;
    @NonNull
    public final TextView amount;
    @NonNull
    public final TextView bottomCancelButton;
    @NonNull
    public final ConstraintLayout buttonContainer;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final ConstraintLayout contentContainer;
    @NonNull
    public final TextView description;
    @NonNull
    public final AppCompatImageView errorImage;
    @NonNull
    public final Guideline guideline;
    @NonNull
    public final TextView link;
    @NonNull
    public final TextView retryButton;
    @NonNull
    public final TextView title;
    /**
     * Protected so that subclass setters can write these fields. getError and getViewModel return
     * them as they are.
     */
    @Bindable
    protected ErrorBinding mError;
    @Bindable
    protected TransactionViewModel mViewModel;
    /**
     * _localFieldCount goes straight to ViewDataBinding as the number of observable slots the
     * subclass uses. Each view argument is stored unchanged in its public final field.
     */
    protected FragmentTransactionErrorBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextView alternateActionButton, TextView amount,
            TextView bottomCancelButton, ConstraintLayout buttonContainer,
            ConstraintLayout container, ConstraintLayout contentContainer, TextView description,
            AppCompatImageView errorImage, Guideline guideline, TextView link, TextView retryButton,
            TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.alternateActionButton = alternateActionButton;
        this.amount = amount;
        this.bottomCancelButton = bottomCancelButton;
        this.buttonContainer = buttonContainer;
        this.container = container;
        this.contentContainer = contentContainer;
        this.description = description;
        this.errorImage = errorImage;
        this.guideline = guideline;
        this.link = link;
        this.retryButton = retryButton;
        this.title = title;
    }

    public static FragmentTransactionErrorBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, the inflated root is not added to parent. With true, it is
        // added.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentTransactionErrorBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent, Object component) {
        return ViewDataBinding.<FragmentTransactionErrorBinding>inflateInternal(inflater, R.layout.fragment_transaction_error, parent, attachToParent, component);
    }

    public static FragmentTransactionErrorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentTransactionErrorBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and never attaches, so no container is involved.
        return ViewDataBinding.<FragmentTransactionErrorBinding>inflateInternal(inflater, R.layout.fragment_transaction_error, null, false, component);
    }

    public static FragmentTransactionErrorBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentTransactionErrorBinding bind(@NonNull View view, Object component) {
        // The layout id tells the static bind which binding to build. The cast assumes the view
        // came from fragment_transaction_error.
        return (FragmentTransactionErrorBinding)bind(component, view, R.layout.fragment_transaction_error);
    }

    @Nullable
    public ErrorBinding getError() {
        return mError;
    }

    /**
     * Abstract, so each concrete binding decides how a new error value reaches its views.
     */
    public abstract void setError(@Nullable ErrorBinding error);

    @Nullable
    public TransactionViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Abstract like setError. getViewModel returns only what the subclass stored in mViewModel.
     */
    public abstract void setViewModel(@Nullable TransactionViewModel viewModel);
}
