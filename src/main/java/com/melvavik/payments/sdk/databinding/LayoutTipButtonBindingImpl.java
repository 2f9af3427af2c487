/*
 * Fills the tip button views from the bindable fields. The root LinearLayoutCompat gets a
 * background drawable chosen by the selected state and a click listener. The first text view gets
 * the title resource, and the second shows the display amount or a fallback string. Each setter
 * stores a field, sets a bit in mDirtyFlags under the instance lock and requests a rebind.
 * executeBindings then snapshots and clears those bits and updates only the views whose bits are
 * set. Clicks reach _internalCallbackOnClick through mCallback17, which reads the callback and
 * button id at click time.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.screens.tips.binding.TipsViewBinding;

public class LayoutTipButtonBindingImpl extends LayoutTipButtonBinding implements com.melvavik.payments.sdk.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is located by id alone, so mapBindings fills slots 0 to 2 only from the layout's
        // binding tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView1;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback17;

    public LayoutTipButtonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayoutTipButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback17 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every branch in executeBindings tests 0x40, so the next pass refreshes the
                // background, click listener, title and amount text together.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches on the BR id, and unknown ids return false without changing anything. A value
        // of the wrong type throws ClassCastException, and null passed to an int variable throws
        // NullPointerException on unboxing.
        boolean variableSet = true;
        if (BR.onSelected == variableId) {
            setOnSelected((kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit>) variable);
        }
        else if (BR.amountResource == variableId) {
            setAmountResource((int) variable);
        }
        else if (BR.selectedState == variableId) {
            setSelectedState((java.lang.Boolean) variable);
        }
        else if (BR.titleResource == variableId) {
            setTitleResource((int) variable);
        }
        else if (BR.buttonId == variableId) {
            setButtonId((int) variable);
        }
        else if (BR.displayAmount == variableId) {
            setDisplayAmount((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnSelected(@Nullable kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit> OnSelected) {
        this.mOnSelected = OnSelected;
        synchronized(this) {
            // Bit 0x1 has no branch in executeBindings, so this rebind changes no view; the new
            // callback takes effect on the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.onSelected);
        super.requestRebind();
    }

    @Override
    public void setAmountResource(int AmountResource) {
        // Stores the value only, with no dirty bit, notification or rebind, and executeBindings
        // never reads it.
        this.mAmountResource = AmountResource;
    }

    @Override
    public void setSelectedState(@Nullable java.lang.Boolean SelectedState) {
        this.mSelectedState = SelectedState;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.selectedState);
        super.requestRebind();
    }

    @Override
    public void setTitleResource(int TitleResource) {
        this.mTitleResource = TitleResource;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.titleResource);
        super.requestRebind();
    }

    @Override
    public void setButtonId(int ButtonId) {
        this.mButtonId = ButtonId;
        synchronized(this) {
            // Bit 0x10 also has no view branch; the button id matters only when a click reads it.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.buttonId);
        super.requestRebind();
    }

    @Override
    public void setDisplayAmount(@Nullable java.lang.String DisplayAmount) {
        this.mDisplayAmount = DisplayAmount;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.displayAmount);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the bits together under the lock means a setter running during
            // this pass leaves fresh bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit> onSelectedButtonIdKotlinUnit = mOnSelected;
        java.lang.Boolean selectedState = mSelectedState;
        int titleResource = mTitleResource;
        int buttonId = mButtonId;
        java.lang.String displayAmount = mDisplayAmount;

        // read selectedState.booleanValue() ?: false
        boolean selectedStateBooleanValueFalse0 = false;
        // read selectedState.booleanValue() ? com.melvavik.payments.sdk.R.drawable.selector_tips_button_selected : com.melvavik.payments.sdk.R.drawable.selector_tips_button
        int selectedStateInteger = 0;
        // read displayAmount != null
        boolean displayAmountNotNull = false;
        // read com.melvavik.payments.sdk.R.string.paymentsSdk_tips_own_amount
        java.lang.String rootViewGetContextGetStringPaymentsSdkTipsOwnAmount = null;

        // Bit 0x44 means a selectedState change or a full invalidate. safeUnbox turns null into
        // false, so a null state adds derived bit 0x80 and picks selector_tips_button, while TRUE
        // adds 0x100 and picks selector_tips_button_selected.
        if ((dirtyFlags & 0x44L) != 0) {
            // read selectedState.booleanValue() ?: false
            selectedStateBooleanValueFalse0 = ViewDataBinding.safeUnbox(selectedState);
            if((dirtyFlags & 0x44L) != 0) {
                if(selectedStateBooleanValueFalse0) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


            // read selectedState.booleanValue() ? com.melvavik.payments.sdk.R.drawable.selector_tips_button_selected : com.melvavik.payments.sdk.R.drawable.selector_tips_button
            selectedStateInteger = selectedStateBooleanValueFalse0 ? R.drawable.selector_tips_button_selected : R.drawable.selector_tips_button;
        }
        // For example, a non-null displayAmount adds 0x400 and is shown as it is, while null adds
        // 0x200, which triggers the fallback string lookup below.
        if ((dirtyFlags & 0x60L) != 0) {

                // read displayAmount != null
                displayAmountNotNull = (displayAmount) != (null);
            if((dirtyFlags & 0x60L) != 0) {
                if(displayAmountNotNull) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }
        // The fallback string is read from the root's context only when displayAmount is null, so
        // a non-null amount skips the resource lookup.
        if ((dirtyFlags & 0x200L) != 0) {
                // read com.melvavik.payments.sdk.R.string.paymentsSdk_tips_own_amount
                rootViewGetContextGetStringPaymentsSdkTipsOwnAmount = getRoot().getContext().getString(R.string.paymentsSdk_tips_own_amount);
        }


        if ((dirtyFlags & 0x44L) != 0) {
            this.mboundView0.setBackgroundResource(selectedStateInteger);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Set only on a full invalidate, because mCallback17 never changes and reads its
            // inputs at click time.
            this.mboundView0.setOnClickListener(mCallback17);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // Runs on a titleResource change (0x8) or a full invalidate (0x40), and hands the
            // value to TipsViewBinding.textResource.
            TipsViewBinding.textResource(this.mboundView1, titleResource);
        }
        if ((dirtyFlags & 0x60L) != 0) {
                if(displayAmountNotNull) {
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, displayAmount);
                }
                else {
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, rootViewGetContextGetStringPaymentsSdkTipsOwnAmount);
                }
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // Copying both fields into locals means the null check and the call use the same callback;
        // when no callback is set, the click is ignored.
        kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit> onSelectedButtonIdKotlinUnit = mOnSelected;
        int buttonId = mButtonId;

        boolean onSelectedButtonIdKotlinUnitNotNull = (onSelectedButtonIdKotlinUnit) != (null);
        if (onSelectedButtonIdKotlinUnitNotNull) {
            onSelectedButtonIdKotlinUnit.invoke(buttonId);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): onSelected
        flag 2 (0x4L): selectedState
        flag 3 (0x8L): titleResource
        flag 4 (0x10L): buttonId
        flag 5 (0x20L): displayAmount
        flag 6 (0x40L): null
        flag 7 (0x80L): selectedState is false
        flag 8 (0x100L): selectedState is true
        flag 9 (0x200L): displayAmount == null
        flag 10 (0x400L): displayAmount != null
    flag mapping end*/
}
