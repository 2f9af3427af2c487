/*
 * Holds the view references and bindable variables for the fragment_receipt_controls layout.
 * Setting each variable is left to subclasses, and the getters return the protected fields as last
 * stored. The static inflate and bind methods create or attach a binding for that layout. The
 * shorter overloads pass DataBindingUtil's default component on to the deprecated overloads that
 * take a component explicitly.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;

@SuppressWarnings("unchecked")
public abstract class FragmentReceiptControlsBinding extends ViewDataBinding {

    /**
     * These view references are final, so they are set only once, in the constructor.
     */
    @NonNull
    public final android.widget.TextView printReceiptButton;
    @NonNull
    public final android.widget.ImageView printReceiptIcon;
    @NonNull
    public final android.widget.ProgressBar printReceiptLoader;
    @NonNull
    public final android.widget.TextView printingReceiptLabel;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout receiptButtonsContainer;
    @NonNull
    public final android.widget.TextView receiptSendMessage;
    @NonNull
    public final android.widget.TextView sendReceiptButton;
    @NonNull
    public final android.widget.ImageView sendReceiptIcon;
    /**
     * Each bindable variable may be null. Subclass setters write these fields, and the matching
     * getter returns the field unchanged.
     */
    @Bindable
    protected com.melvavik.payments.sdk.screens.error.data.ErrorBinding mError;
    @Bindable
    protected com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel mReceiptViewModel;
    @Bindable
    protected java.lang.Boolean mCanSendReceipt;
    @Bindable
    protected java.lang.Boolean mCanPrintReceipt;
    @Bindable
    protected java.lang.Boolean mIsPrinting;
    @Bindable
    protected java.lang.Boolean mHasPrinter;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields a subclass watches. The
     * view arguments arrive already resolved from the layout.
     */
    protected FragmentReceiptControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
        android.widget.TextView printReceiptButton,
        android.widget.ImageView printReceiptIcon,
        android.widget.ProgressBar printReceiptLoader,
        android.widget.TextView printingReceiptLabel,
        androidx.constraintlayout.widget.ConstraintLayout receiptButtonsContainer,
        android.widget.TextView receiptSendMessage,
        android.widget.TextView sendReceiptButton,
        android.widget.ImageView sendReceiptIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.printReceiptButton = printReceiptButton;
        this.printReceiptIcon = printReceiptIcon;
        this.printReceiptLoader = printReceiptLoader;
        this.printingReceiptLabel = printingReceiptLabel;
        this.receiptButtonsContainer = receiptButtonsContainer;
        this.receiptSendMessage = receiptSendMessage;
        this.sendReceiptButton = sendReceiptButton;
        this.sendReceiptIcon = sendReceiptIcon;
    }
    /**
     * Abstract, so each subclass decides whether storing a value also marks it dirty and requests
     * a rebind. The same holds for the five other abstract setters.
     */
    public abstract void setError(@Nullable com.melvavik.payments.sdk.screens.error.data.ErrorBinding Error);
    @Nullable
    public com.melvavik.payments.sdk.screens.error.data.ErrorBinding getError() {
        return mError;
    }
    public abstract void setReceiptViewModel(@Nullable com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel ReceiptViewModel);
    @Nullable
    public com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel getReceiptViewModel() {
        return mReceiptViewModel;
    }
    public abstract void setCanSendReceipt(@Nullable java.lang.Boolean CanSendReceipt);
    @Nullable
    public java.lang.Boolean getCanSendReceipt() {
        return mCanSendReceipt;
    }
    public abstract void setCanPrintReceipt(@Nullable java.lang.Boolean CanPrintReceipt);
    @Nullable
    public java.lang.Boolean getCanPrintReceipt() {
        return mCanPrintReceipt;
    }
    public abstract void setIsPrinting(@Nullable java.lang.Boolean IsPrinting);
    @Nullable
    public java.lang.Boolean getIsPrinting() {
        return mIsPrinting;
    }
    public abstract void setHasPrinter(@Nullable java.lang.Boolean HasPrinter);
    @Nullable
    public java.lang.Boolean getHasPrinter() {
        return mHasPrinter;
    }

    @NonNull
    public static FragmentReceiptControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. With attachToRoot true the inflated view is added to
        // root.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentReceiptControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.fragment_receipt_controls and returns its binding. The
        // cast gives callers this abstract type whichever subclass is produced.
        return (FragmentReceiptControlsBinding)androidx.databinding.ViewDataBinding.<FragmentReceiptControlsBinding>inflateInternal(inflater, R.layout.fragment_receipt_controls, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentReceiptControlsBinding inflate(@NonNull LayoutInflater inflater) {
        // The overload below passes a null parent and false, so the view is inflated without being
        // attached to anything.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentReceiptControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (FragmentReceiptControlsBinding)androidx.databinding.ViewDataBinding.<FragmentReceiptControlsBinding>inflateInternal(inflater, R.layout.fragment_receipt_controls, null, false, component);
    }
    @NonNull
    public static FragmentReceiptControlsBinding bind(@NonNull View view) {
        // Binds a view that was already inflated from this layout instead of inflating a new one.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentReceiptControlsBinding bind(@NonNull View view, @Nullable Object component) {
        // Passing the layout id makes sure the binding returned belongs to
        // fragment_receipt_controls.
        return (FragmentReceiptControlsBinding)bind(component, view, R.layout.fragment_receipt_controls);
    }
}
