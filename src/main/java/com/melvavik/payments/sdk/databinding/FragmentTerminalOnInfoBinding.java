/*
 * Declares the view references and the bindable view model shared by the terminal-on-info binding
 * implementations, plus static factories that inflate or attach to that layout. Subclasses cast
 * the views out of their mapped bindings array, pass them to the constructor, and implement
 * setViewModel, which stores mViewModel and schedules the rebind. Callers get an instance from
 * inflate or bind, and ViewDataBinding returns the implementation mapped to the layout.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;

public abstract class FragmentTerminalOnInfoBinding extends ViewDataBinding {

    @NonNull
    public final TextView cardMachineOnButton;

    @NonNull
    public final TextView description;

    @NonNull
    public final Guideline imageBottomGuideline;

    @NonNull
    public final Guideline imageTopGuideline;

    @NonNull
    public final AppCompatImageView terminalImage;

    @NonNull
    public final TextView title;

    /**
     * Set through a subclass's setViewModel; it is null until then, and getViewModel returns it
     * unchanged.
     */
    @Bindable
    protected TerminalViewModel mViewModel;

    /**
     * _localFieldCount is the number of observer slots the subclass reserves; both implementations
     * pass 0.
     */
    protected FragmentTerminalOnInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView cardMachineOnButton
        , TextView description
        , Guideline imageBottomGuideline
        , Guideline imageTopGuideline
        , AppCompatImageView terminalImage
        , TextView title
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardMachineOnButton = cardMachineOnButton;
        this.description = description;
        this.imageBottomGuideline = imageBottomGuideline;
        this.imageTopGuideline = imageTopGuideline;
        this.terminalImage = terminalImage;
        this.title = title;
    }

    public abstract void setViewModel(@Nullable TerminalViewModel ViewModel);

    @Nullable
    public TerminalViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Same as the four-argument form, using the default DataBindingComponent.
     */
    @NonNull
    public static FragmentTerminalOnInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentTerminalOnInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_terminal_on_info under root, attaching it only when
        // attachToRoot is true, and returns the binding for that layout.
        return ViewDataBinding.<FragmentTerminalOnInfoBinding>inflateInternal(inflater, R.layout.fragment_terminal_on_info, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentTerminalOnInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentTerminalOnInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the view comes back detached and no container layout params are
        // applied.
        return ViewDataBinding.<FragmentTerminalOnInfoBinding>inflateInternal(inflater, R.layout.fragment_terminal_on_info, null, false, component);
    }
    public static FragmentTerminalOnInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTerminalOnInfoBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view is the root of a fragment_terminal_on_info layout.
        return (FragmentTerminalOnInfoBinding)bind(component, view, R.layout.fragment_terminal_on_info);
    }
}
