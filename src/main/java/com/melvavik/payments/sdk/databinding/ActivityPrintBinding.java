/*
 * Binds the activity_print layout to code. inflate produces the view tree and passes it to bind,
 * which locates cancel_button, then printHost, and only when both are present builds the binding
 * with the root cast to ConstraintLayout. There is no partially bound state, since a missing view
 * makes bind throw instead.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvavik.payments.sdk.R;

/**
 * View binding for R.layout.activity_print: PrintActivity's cancel button and the NavHostFragment that shows
 * its screens.
 */
public final class ActivityPrintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final FragmentContainerView printHost;

  private ActivityPrintBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancelButton,
      @NonNull FragmentContainerView printHost) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.printHost = printHost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater only borrows parent for layout
    // parameters; attaching happens in the following addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrintBinding bind(@NonNull View rootView) {
    // A view the layout lacks is reported by the name of its id.
    int id;
    // Because id is set before each lookup, the break leaves the absent view's id behind; if
    // cancel_button and printHost are both missing, cancel_button is the one reported.
    missingId: {
      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.printHost;
      FragmentContainerView printHost = ViewBindings.findChildViewById(rootView, id);
      if (printHost == null) {
        break missingId;
      }

      return new ActivityPrintBinding((ConstraintLayout) rootView, cancelButton, printHost);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
