/*
 * Declares typed references to the views of the item_troubleshooting_card layout, including two
 * Guideline views and a background view, plus one bindable TroubleshootingCell. The static inflate
 * and bind overloads turn that layout, or an existing view, into a binding object through
 * ViewDataBinding, and the overloads that take no component supply DataBindingUtil's default one.
 * setCell is left to a subclass, which stores the cell and schedules its description, image and
 * background color to be pushed into the views.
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
import com.melvavik.payments.sdk.screens.bluetooth.cells.TroubleshootingCell;

public abstract class ItemTroubleshootingCardBinding extends ViewDataBinding {
  @NonNull
  public final View background;

  @NonNull
  public final TextView cardDescription;

  @NonNull
  public final AppCompatImageView cardImage;

  /**
   * Like rootContainer and splitGuideline, this view is reached by the subclass through its id
   * table rather than a binding tag.
   */
  @NonNull
  public final Guideline midlineGuideline;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final Guideline splitGuideline;

  /**
   * Read by getCell; set it through setCell, since a direct assignment does not mark the binding
   * dirty and the views would keep the old cell's values.
   */
  @Bindable
  protected TroubleshootingCell mCell;

  /**
   * The argument order differs from the view slot order in the subclass, which passes slots 1, 3,
   * 2, 6, 4, 5; keep the two in step when adding or removing views.
   */
  protected ItemTroubleshootingCardBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View background, TextView cardDescription, AppCompatImageView cardImage,
      Guideline midlineGuideline, ConstraintLayout rootContainer, Guideline splitGuideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.cardDescription = cardDescription;
    this.cardImage = cardImage;
    this.midlineGuideline = midlineGuideline;
    this.rootContainer = rootContainer;
    this.splitGuideline = splitGuideline;
  }

  public abstract void setCell(@Nullable TroubleshootingCell cell);

  @Nullable
  public TroubleshootingCell getCell() {
    return mCell;
  }

  @NonNull
  public static ItemTroubleshootingCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTroubleshootingCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates under root and attaches only if attachToRoot is true; the layout id tells
    // ViewDataBinding which binding to create.
    return ViewDataBinding.<ItemTroubleshootingCardBinding>inflateInternal(inflater, R.layout.item_troubleshooting_card, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTroubleshootingCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTroubleshootingCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller adds the returned root view to a container.
    return ViewDataBinding.<ItemTroubleshootingCardBinding>inflateInternal(inflater, R.layout.item_troubleshooting_card, null, false, component);
  }

  @NonNull
  public static ItemTroubleshootingCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTroubleshootingCardBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of an item_troubleshooting_card layout.
    return (ItemTroubleshootingCardBinding)bind(component, view, R.layout.item_troubleshooting_card);
  }
}
