/*
 * Concrete binding that maps the inflated view tree, keeps the nested enter-amount binding, and
 * pushes the view model, a fixed title and a refund setting into it. Changes are tracked as bits
 * in mDirtyFlags: setViewModel sets 0x2, invalidateAll sets 0x4, and an all-fields change in the
 * nested binding sets 0x1. executeBindings takes a copy of the flags and clears them under the
 * lock. It then applies only the parts whose bits are set and runs the nested binding's pending
 * work. The constructor ends with invalidateAll, so the first pass always writes the title, the
 * refund flag and the view model.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;

public class FragmentTipsCustomAmountBindingImpl extends FragmentTipsCustomAmountBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Two slots, matching the count given to mapBindings: slot 0 is the root, and slot 1 receives
    // the root of the included layout.
    sIncludes = new ViewDataBinding.IncludedLayouts(2);
    // Index 0 says the include sits under the root view. Its binding lands in slot 1, which is
    // where the constructor reads enterAmountLayout from.
    sIncludes.setIncludes(0, 
          new String[] {"layout_enter_amount"},
          new int[] {1},
          new int[] {R.layout.layout_enter_amount});
    // No views are looked up by id; only the root and the include are bound.
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public FragmentTipsCustomAmountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks root and fills a 2-element array, which the private constructor then
    // unpacks.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private FragmentTipsCustomAmountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.melvavik.payments.sdk.databinding.LayoutEnterAmountBinding) bindings[1]
        );
    // Makes this binding the container of the nested one, so rebind requests from the nested
    // binding are routed through this binding.
    setContainedBinding(this.enterAmountLayout);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the tag that mapBindings used to find this view.
    this.mboundView0.setTag(null);
    // Stores this binding on the root view, so a later bind on the same view can find it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs. 0x4 is the full-refresh bit: it alone enables the title block,
        // and through the 0x6 mask it also enables the view-model block.
        mDirtyFlags = 0x4L;
    }
    // The nested binding keeps its own dirty flags, so it has to be invalidated separately.
    enterAmountLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the nested binding counts as pending here, because executeBindings runs it
    // through executeBindingsOn.
    if (enterAmountLayout.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // viewModel is the only variable this layout declares. Any other id leaves the binding
    // unchanged and returns false.
    if (BR.viewModel == variableId) {
      setViewModel((com.melvavik.payments.sdk.presentation.tips.TipsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.tips.TipsViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x2 makes the next pass call setViewModel on the nested binding without rewriting the
      // title.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passes the owner down so the nested layout observes its LiveData with the same lifecycle.
    enterAmountLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      // Local field 0 is enterAmountLayout, which matches the local field count of 1 passed to the
      // superclass.
      case 0 :
        return onChangeEnterAmountLayout((com.melvavik.payments.sdk.databinding.LayoutEnterAmountBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeEnterAmountLayout(com.melvavik.payments.sdk.databinding.LayoutEnterAmountBinding EnterAmountLayout, int fieldId) {
    // Only an all-fields change marks 0x1. No mask in executeBindings tests 0x1, so it only
    // schedules a pass, and that pass runs executeBindingsOn for the nested binding.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking a copy and clearing under one lock means flags set while the pass runs trigger a
      // new pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int enterAmountLayoutTitleResId = 0;
    com.melvavik.payments.sdk.presentation.tips.TipsViewModel viewModel = mViewModel;

    if ((dirtyFlags & 0x4L) != 0) {
      // The title resource is resolved only on a full refresh; otherwise the value stays 0, but
      // the block that uses it is skipped as well.
      enterAmountLayoutTitleResId = R.string.paymentsSdk_tips_enter_tip_amount;
    }
    if ((dirtyFlags & 0x4L) != 0) {
      this.enterAmountLayout.setTitleResId(enterAmountLayoutTitleResId);
      this.enterAmountLayout.setIsRefundLayout(false);
    }
    // 0x6 covers 0x2 (new view model) and 0x4 (full refresh). For example, after only setViewModel
    // the flags are 0x2: the title block is skipped and the view model is passed on.
    if ((dirtyFlags & 0x6L) != 0) {
      this.enterAmountLayout.setViewModel(viewModel);
    }
    // Runs the nested binding's pending bindings in the same pass, so it is current when this
    // method returns.
    executeBindingsOn(enterAmountLayout);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): enterAmountLayout
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): null
    flag mapping end*/
}
