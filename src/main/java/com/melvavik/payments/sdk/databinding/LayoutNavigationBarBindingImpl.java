/*
 * Implements the navigation bar binding by keeping one dirty bit per bindable value, plus bit 12
 * for a full refresh, and applying only the dirty values to the views. Each setter stores its
 * value, ORs its bit into mDirtyFlags under the object lock, notifies observers and asks
 * ViewDataBinding for a rebind. ViewDataBinding then calls executeBindings, which snapshots and
 * clears the flags before pushing values into the back arrow, title and result button. Clicks on
 * the arrow and the button arrive through _internalCallbackOnClick with source ids 1 and 2, which
 * are forwarded to the current delegate.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;

public class LayoutNavigationBarBindingImpl extends LayoutNavigationBarBinding implements com.melvavik.payments.sdk.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts and no id-only views, so mapBindings finds the four views through the
     * tags in the layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback32;
    @Nullable
    private final android.view.View.OnClickListener mCallback31;

    public LayoutNavigationBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots, one per view that takes part in binding: index 0 is the root, and 1 to 3 are
        // the children.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * Slot order follows the layout's binding tags: 0 is the root ConstraintLayout, 1 the back
     * arrow, 2 the title and 3 the result button.
     */
    private LayoutNavigationBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            );
        // The tags were only needed for locating the views and are cleared so that they do not
        // stay on the views.
        this.backArrow.setTag(null);
        this.navTitle.setTag(null);
        this.navigationBar.setTag(null);
        this.resultButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback32 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 2);
        mCallback31 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty so that the first executeBindings also attaches the click
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 12 (0x1000) is included in every mask in executeBindings, so after this call
                // every view property is rewritten on the next rebind.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True between a setter or invalidateAll and the next executeBindings, which resets
            // the flags to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.navIconResId == variableId) {
            setNavIconResId((int) variable);
        }
        else if (BR.isResultButtonEnabled == variableId) {
            setIsResultButtonEnabled((boolean) variable);
        }
        else if (BR.isTitleVisible == variableId) {
            setIsTitleVisible((boolean) variable);
        }
        else if (BR.colorForItems == variableId) {
            setColorForItems((int) variable);
        }
        else if (BR.isLeftNavIconVisible == variableId) {
            setIsLeftNavIconVisible((boolean) variable);
        }
        else if (BR.navIcon == variableId) {
            setNavIcon((android.graphics.drawable.Drawable) variable);
        }
        else if (BR.titleResId == variableId) {
            setTitleResId((int) variable);
        }
        else if (BR.title == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (BR.isResultButtonVisible == variableId) {
            setIsResultButtonVisible((boolean) variable);
        }
        else if (BR.isRightNavIconVisible == variableId) {
            setIsRightNavIconVisible((boolean) variable);
        }
        else if (BR.resultButtonResId == variableId) {
            setResultButtonResId((int) variable);
        }
        else if (BR.delegate == variableId) {
            setDelegate((com.melvavik.payments.sdk.presentation.delegate.NavigationBarDelegate) variable);
        }
        else {
            // Unknown ids leave the binding untouched and report false, so the caller can tell
            // that this layout has no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Setters follow the same pattern: store the value, OR in its bit, notify, then rebind.
     * Example: setNavIconResId(x) makes mDirtyFlags 0x1, and only the srcResource step in
     * executeBindings runs.
     */
    @Override
    public void setNavIconResId(int NavIconResId) {
        this.mNavIconResId = NavIconResId;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.navIconResId);
        super.requestRebind();
    }
    @Override
    public void setIsResultButtonEnabled(boolean IsResultButtonEnabled) {
        this.mIsResultButtonEnabled = IsResultButtonEnabled;
    }
    @Override
    public void setIsTitleVisible(boolean IsTitleVisible) {
        this.mIsTitleVisible = IsTitleVisible;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isTitleVisible);
        super.requestRebind();
    }
    @Override
    public void setColorForItems(int ColorForItems) {
        this.mColorForItems = ColorForItems;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.colorForItems);
        super.requestRebind();
    }
    @Override
    public void setIsLeftNavIconVisible(boolean IsLeftNavIconVisible) {
        this.mIsLeftNavIconVisible = IsLeftNavIconVisible;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.isLeftNavIconVisible);
        super.requestRebind();
    }
    @Override
    public void setNavIcon(@Nullable android.graphics.drawable.Drawable NavIcon) {
        this.mNavIcon = NavIcon;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.navIcon);
        super.requestRebind();
    }
    @Override
    public void setTitleResId(int TitleResId) {
        this.mTitleResId = TitleResId;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.titleResId);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }
    @Override
    public void setIsResultButtonVisible(boolean IsResultButtonVisible) {
        this.mIsResultButtonVisible = IsResultButtonVisible;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.isResultButtonVisible);
        super.requestRebind();
    }
    @Override
    public void setIsRightNavIconVisible(boolean IsRightNavIconVisible) {
        this.mIsRightNavIconVisible = IsRightNavIconVisible;
    }
    @Override
    public void setResultButtonResId(int ResultButtonResId) {
        this.mResultButtonResId = ResultButtonResId;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(BR.resultButtonResId);
        super.requestRebind();
    }
    @Override
    public void setDelegate(@Nullable com.melvavik.payments.sdk.presentation.delegate.NavigationBarDelegate Delegate) {
        this.mDelegate = Delegate;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(BR.delegate);
        super.requestRebind();
    }

    /**
     * The binding observes no fields (local field count 0), so no field change ever needs a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Reading and zeroing the flags under the lock means that a setter called while the views are
     * being updated sets a fresh bit and is picked up by the next rebind.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied to locals once, so each view step in this pass uses one consistent set
        // of values.
        int navIconResId = this.mNavIconResId;
        boolean isTitleVisible = this.mIsTitleVisible;
        int colorForItems = this.mColorForItems;
        boolean isLeftNavIconVisible = this.mIsLeftNavIconVisible;
        android.graphics.drawable.Drawable navIcon = this.mNavIcon;
        int titleResId = this.mTitleResId;
        java.lang.String title = this.mTitle;
        boolean isResultButtonVisible = this.mIsResultButtonVisible;
        int resultButtonResId = this.mResultButtonResId;
        com.melvavik.payments.sdk.presentation.delegate.NavigationBarDelegate delegate = this.mDelegate;

        // Example: after only setNavIcon, dirtyFlags is 0x20; 0x20 & 0x1020 is non-zero, so the
        // drawable is set, while every other mask misses and those views are left alone.
        if ((dirtyFlags & 0x1020L) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.backArrow, navIcon);
        }
        // Runs after the drawable step, so when both the icon drawable and the icon resource are
        // dirty, the resource is what stays on the back arrow.
        if ((dirtyFlags & 0x1001L) != 0) {
            com.melvavik.payments.sdk.screens.tips.binding.TipsViewBinding.srcResource(this.backArrow, navIconResId);
        }
        if ((dirtyFlags & 0x1008L) != 0) {
            // ImageView.setImageTintList exists only from API 21; on older builds only the title
            // text colour follows colorForItems.
            if (getBuildSdkInt() >= 21)
            {
                this.backArrow.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(colorForItems));
            }
            this.navTitle.setTextColor(colorForItems);
        }
        if ((dirtyFlags & 0x1010L) != 0) {
            com.melvavik.payments.sdk.common.binding.ViewBinding.visible(this.backArrow, isLeftNavIconVisible);
        }
        // Listeners do not depend on any variable, so they are attached only on a full
        // invalidation, which happens at construction.
        if ((dirtyFlags & 0x1000L) != 0) {
            this.backArrow.setOnClickListener(mCallback31);
            this.resultButton.setOnClickListener(mCallback32);
        }
        // The title text is applied before titleResId, so when both are dirty in one pass the
        // resource text replaces the string.
        if ((dirtyFlags & 0x1080L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.navTitle, title);
        }
        if ((dirtyFlags & 0x1004L) != 0) {
            com.melvavik.payments.sdk.common.binding.ViewBinding.visible(this.navTitle, isTitleVisible);
        }
        if ((dirtyFlags & 0x1040L) != 0) {
            com.melvavik.payments.sdk.screens.tips.binding.TipsViewBinding.textResource(this.navTitle, titleResId);
        }
        // visible receives only the flag, so what it does with false decides whether the button
        // keeps its space.
        if ((dirtyFlags & 0x1100L) != 0) {
            com.melvavik.payments.sdk.common.binding.ViewBinding.visible(this.resultButton, isResultButtonVisible);
        }
        if ((dirtyFlags & 0x1400L) != 0) {
            com.melvavik.payments.sdk.screens.tips.binding.TipsViewBinding.textResource(this.resultButton, resultButtonResId);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source id 1 is the back arrow (onLeftButton) and id 2 is the result button (onDone); any
        // other id is ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.melvavik.payments.sdk.presentation.delegate.NavigationBarDelegate navigationBarDelegate = mDelegate;
                boolean navigationBarDelegateJavaLangObjectNull = false;

                // mDelegate is read into a local once, so a setDelegate(null) from another thread
                // between the check and the call cannot make the call fail.
                navigationBarDelegateJavaLangObjectNull = (navigationBarDelegate) != (null);
                if (navigationBarDelegateJavaLangObjectNull) {

                    navigationBarDelegate.onLeftButton();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.melvavik.payments.sdk.presentation.delegate.NavigationBarDelegate navigationBarDelegate = mDelegate;
                boolean navigationBarDelegateJavaLangObjectNull = false;

                navigationBarDelegateJavaLangObjectNull = (navigationBarDelegate) != (null);
                if (navigationBarDelegateJavaLangObjectNull) {

                    navigationBarDelegate.onDone();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): navIconResId
        flag 1 (0x2L): isResultButtonEnabled
        flag 2 (0x4L): isTitleVisible
        flag 3 (0x8L): colorForItems
        flag 4 (0x10L): isLeftNavIconVisible
        flag 5 (0x20L): navIcon
        flag 6 (0x40L): titleResId
        flag 7 (0x80L): title
        flag 8 (0x100L): isResultButtonVisible
        flag 9 (0x200L): isRightNavIconVisible
        flag 10 (0x400L): resultButtonResId
        flag 11 (0x800L): delegate
        flag 12 (0x1000L): null
    flag mapping end*/
}
