/*
 * Holds references to the terminal search layout's views and the bindable TerminalViewModel, with
 * static inflate and bind factories for that layout. Subclasses hand in views already cast from
 * their bindings array and implement setViewModel to store the model and schedule a rebind. The
 * factories return whichever implementation the data binding library maps to the layout.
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
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;
import com.melvavik.payments.sdk.screens.terminal.views.TerminalListView;

public abstract class FragmentTerminalSearchBinding extends ViewDataBinding {

    @NonNull
    public final Guideline imageCentreGuideline;

    @NonNull
    public final TextView pairButton;

    @NonNull
    public final LottieAnimationView searchAnimation;

    @NonNull
    public final TerminalListView terminalContainer;

    @NonNull
    public final TextView title;

    /**
     * Stored by the subclass's setViewModel; getViewModel returns null before that.
     */
    @Bindable
    protected TerminalViewModel mViewModel;

    /**
     * _localFieldCount tells ViewDataBinding how many observer slots to reserve; the
     * implementation below passes 3.
     */
    protected FragmentTerminalSearchBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Guideline imageCentreGuideline
        , TextView pairButton
        , LottieAnimationView searchAnimation
        , TerminalListView terminalContainer
        , TextView title
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageCentreGuideline = imageCentreGuideline;
        this.pairButton = pairButton;
        this.searchAnimation = searchAnimation;
        this.terminalContainer = terminalContainer;
        this.title = title;
    }

    public abstract void setViewModel(@Nullable TerminalViewModel ViewModel);

    @Nullable
    public TerminalViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentTerminalSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentTerminalSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates fragment_terminal_search under root, attaching only when attachToRoot is true.
        return ViewDataBinding.<FragmentTerminalSearchBinding>inflateInternal(inflater, R.layout.fragment_terminal_search, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentTerminalSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentTerminalSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflated with no parent, so the view is detached and gets no container layout params.
        return ViewDataBinding.<FragmentTerminalSearchBinding>inflateInternal(inflater, R.layout.fragment_terminal_search, null, false, component);
    }
    public static FragmentTerminalSearchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTerminalSearchBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view is the root of a fragment_terminal_search layout.
        return (FragmentTerminalSearchBinding)bind(component, view, R.layout.fragment_terminal_search);
    }
}
