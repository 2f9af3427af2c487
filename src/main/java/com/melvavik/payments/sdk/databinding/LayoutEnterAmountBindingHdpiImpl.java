/*
 * Binds an amount-entry screen to an EnterAmountViewModel: an amount text, a keypad of digit keys,
 * a delete key, a charge button and an included navigation bar. Setters and observable-change
 * handlers only set bits in the shared mDirtyFlags mask and request a rebind. executeBindings
 * later snapshots and clears that mask, then refreshes only the views whose bits are set. Key taps
 * arrive through numbered click and long-click listeners, and the two callback methods turn each
 * source id into a view-model call. The nested navigation binding is invalidated, checked for
 * pending work and executed together with this one.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.common.binding.ViewBinding;

/**
 * Implements both callback Listener interfaces so every keypad listener built in the constructor
 * routes back into _internalCallbackOnClick or _internalCallbackOnLongClick, carrying its own
 * source id.
 */
public class LayoutEnterAmountBindingHdpiImpl extends LayoutEnterAmountBinding implements com.melvavik.payments.sdk.generated.callback.OnClickListener.Listener, com.melvavik.payments.sdk.generated.callback.OnLongClickListener.Listener {

    /**
     * Describes the one included layout: slot 0, the root, contains layout_navigation_bar, and its
     * binding is stored at index 15 of the bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 17 is the size of the bindings array, the same count passed to mapBindings in the public
        // constructor; indices 0 to 16 are all used below.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(0, 
            new String[] {"layout_navigation_bar"},
            new int[] {15},
            new int[] {com.melvavik.payments.sdk.R.layout.layout_navigation_bar});
        // Views that carry an id but no binding expression; the keypad container lands at index 16
        // so the superclass constructor can receive it.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.keypad, 16);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Keys sit at indices 2 to 13 of the bindings array; index 11 is the image-button delete key
     * and the rest are plain buttons.
     */
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView10;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageButton mboundView11;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView12;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView13;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView2;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView3;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView4;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView5;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView6;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView7;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView8;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView9;
    // listeners
    private final View.OnClickListener mCallback15;
    /**
     * Each listener field is named one higher than the source id it carries: mCallbackN is built
     * with id N-1, and that id, not the field name, selects the branch in the callback methods.
     */
    private final View.OnClickListener mCallback11;
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback2;
    private final View.OnLongClickListener mCallback12;
    private final View.OnClickListener mCallback9;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback13;
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback14;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback3;

    /**
     * mapBindings walks the inflated root and fills the 17-entry array using sIncludes and
     * sViewsWithIds; the private constructor then unpacks it by index.
     */
    public LayoutEnterAmountBindingHdpiImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private LayoutEnterAmountBindingHdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observable slots this binding can register, matching local field ids
        // 0 to 4 in onFieldChange; entries 1, 14, 16 and 15 become amountText, chargeButton, the
        // keypad and the navigation binding.
        super(bindingComponent, root, 5
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (android.view.View) bindings[14]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[16]
            , (com.melvavik.payments.sdk.databinding.LayoutNavigationBarBinding) bindings[15]
            );
        this.amountText.setTag(null);
        this.chargeButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (androidx.appcompat.widget.AppCompatButton) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (androidx.appcompat.widget.AppCompatImageButton) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (androidx.appcompat.widget.AppCompatButton) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (androidx.appcompat.widget.AppCompatButton) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatButton) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (androidx.appcompat.widget.AppCompatButton) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (androidx.appcompat.widget.AppCompatButton) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.AppCompatButton) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (androidx.appcompat.widget.AppCompatButton) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (androidx.appcompat.widget.AppCompatButton) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (androidx.appcompat.widget.AppCompatButton) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (androidx.appcompat.widget.AppCompatButton) bindings[9];
        this.mboundView9.setTag(null);
        // Marks the navigation binding as contained in this one; invalidation, pending checks, the
        // lifecycle owner and execution are also forwarded to it explicitly further down.
        setContainedBinding(this.navigation);
        setRootTag(root);
        // listeners
        mCallback15 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 14);
        mCallback11 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 10);
        mCallback6 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 5);
        mCallback2 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 1);
        // The delete key gets a separate long-click listener with id 11, so its short tap (id 10)
        // and long press reach different methods.
        mCallback12 = new com.melvavik.payments.sdk.generated.callback.OnLongClickListener(this, 11);
        mCallback9 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 8);
        mCallback5 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 4);
        mCallback13 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 12);
        mCallback8 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 7);
        mCallback4 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 3);
        mCallback14 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 13);
        mCallback10 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 9);
        mCallback7 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 6);
        mCallback3 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 2);
        // Leaves 0x200 in mDirtyFlags, so the first executeBindings pass runs every section,
        // including the one that attaches the listeners built just above.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs 0x200 because that bit is part of every mask tested in
     * executeBindings, so it alone forces a full refresh; the nested binding is invalidated too
     * before a rebind is scheduled.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        navigation.invalidateAll();
        requestRebind();
    }

    /**
     * True if this binding has any dirty bit or the included navigation binding has pending work;
     * the lock covers only this binding's own mask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (navigation.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches a variable by its BR id to the typed setter and returns false for ids this layout
     * does not declare. The casts unbox directly, so a null for isRefundLayout, titleResId or
     * minAmountError throws NullPointerException, and a value of the wrong type throws
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.isRefundLayout == variableId) {
            setIsRefundLayout((boolean) variable);
        }
        else if (BR.titleResId == variableId) {
            setTitleResId((int) variable);
        }
        else if (BR.minAmountError == variableId) {
            setMinAmountError((boolean) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The setter stores the value, sets its own dirty bit, notifies property listeners and
     * schedules a rebind; bit 0x20 reaches only the 0x220 check, which sets the amount text's
     * visibility.
     */
    @Override
    public void setIsRefundLayout(boolean IsRefundLayout) {
        this.mIsRefundLayout = IsRefundLayout;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.isRefundLayout);
        super.requestRebind();
    }
    /**
     * Bit 0x40 reaches only the 0x240 check, which pushes the title resource id into the
     * navigation bar.
     */
    @Override
    public void setTitleResId(int TitleResId) {
        this.mTitleResId = TitleResId;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.titleResId);
        super.requestRebind();
    }
    /**
     * Only stores the value: unlike the other setters it sets no dirty bit, sends no notification
     * and requests no rebind.
     */
    @Override
    public void setMinAmountError(boolean MinAmountError) {
        this.mMinAmountError = MinAmountError;
    }
    /**
     * Bit 0x100 is part of the 0x317 group and of every sub-mask under it, so replacing the view
     * model re-reads and re-registers all four of its observables and also resets the navigation
     * delegate through the 0x300 check.
     */
    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Forwards the owner to the included navigation binding so both bindings follow the same
     * lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        navigation.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Local field ids are the slot numbers passed to updateRegistration in executeBindings: 0
     * charge-enabled, 1 amount, 2 display amount, 4 delete-enabled, and 3 is the navigation
     * binding. Returning true means a dirty bit was set and a rebind is wanted; an unknown id
     * returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsChargeButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelAmount((androidx.databinding.ObservableLong) object, fieldId);
            case 2 :
                return onChangeViewModelDisplayAmount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeNavigation((com.melvavik.payments.sdk.databinding.LayoutNavigationBarBinding) object, fieldId);
            case 4 :
                return onChangeViewModelIsDeleteBtnEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler reacts only to BR._all, the whole-value change id; any other field id leaves
     * the mask untouched and returns false.
     */
    private boolean onChangeViewModelIsChargeButtonEnabled(androidx.databinding.ObservableBoolean ViewModelIsChargeButtonEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 drives only the amount text's color; the displayed string is tracked separately
     * under 0x4.
     */
    private boolean onChangeViewModelAmount(androidx.databinding.ObservableLong ViewModelAmount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDisplayAmount(androidx.databinding.ObservableField<java.lang.String> ViewModelDisplayAmount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNavigation(com.melvavik.payments.sdk.databinding.LayoutNavigationBarBinding Navigation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 feeds both the delete key's enabled state and its tint color.
     */
    private boolean onChangeViewModelIsDeleteBtnEnabled(androidx.databinding.ObservableBoolean ViewModelIsDeleteBtnEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Snapshots and zeroes mDirtyFlags under the lock, so a change arriving mid-pass sets fresh
     * bits and triggers another pass instead of being lost. Each section tests its own source bit
     * combined with 0x100 (view model replaced) and 0x200 (full invalidation). Example: after only
     * setViewModel the snapshot is 0x100, so the 0x317 block re-reads all four observables, while
     * the 0x220 visibility, 0x200 listener and 0x240 title sections are skipped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Plain fields are copied into locals outside the lock; only the view model's observables
        // are registered for change notices.
        boolean isRefundLayout = mIsRefundLayout;
        int titleResId = mTitleResId;
        androidx.databinding.ObservableBoolean viewModelIsChargeButtonEnabled = null;
        com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
        boolean viewModelIsChargeButtonEnabledGet = false;
        androidx.databinding.ObservableLong viewModelAmount = null;
        long viewModelAmountGet = 0;
        int isRefundLayoutViewGONEViewVISIBLE = 0;
        java.lang.String viewModelDisplayAmountGet = null;
        androidx.databinding.ObservableBoolean viewModelIsDeleteBtnEnabled = null;
        com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModelObj = viewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelDisplayAmount = null;
        boolean viewModelIsDeleteBtnEnabledGet = false;
        boolean viewModelAmountInt0 = false;
        int viewModelAmountInt0ViewColorColor_grey_subtitleViewColorColor_text = 0;
        int viewModelIsDeleteBtnEnabledGetViewColorViewColor_textViewColorColor_grey_subtitle_light = 0;

        // 0x220 is the refund bit plus full invalidation; a refund layout hides the amount text
        // with GONE, otherwise it is VISIBLE.
        if ((dirtyFlags & 0x220L) != 0) {


                // The branch bits 0x800 and 0x400 are ORed only into the local copy and record
                // which side of the condition was taken.
                if (isRefundLayout) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }


                // read isRefundLayout ? View.GONE : View.VISIBLE
                isRefundLayoutViewGONEViewVISIBLE = ((isRefundLayout) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // 0x317 gathers every bit that needs the view model's observables; each inner block
        // re-reads one observable only if its own bit, the view-model bit or the invalidate bit is
        // set.
        if ((dirtyFlags & 0x317L) != 0) {


                // With a null view model the observable stays null, slot 0 is registered with
                // null, and the enabled flag keeps its default false, so the charge button ends up
                // disabled.
                if ((dirtyFlags & 0x301L) != 0) {

                        if (viewModelObj != null) {
                            // read viewModel.isChargeButtonEnabled
                            viewModelIsChargeButtonEnabled = viewModelObj.isChargeButtonEnabled();
                        }
                        // Registering under slot 0 makes later changes to this observable reach
                        // onFieldChange case 0 and set bit 0x1.
                        updateRegistration(0, viewModelIsChargeButtonEnabled);


                        if (viewModelIsChargeButtonEnabled != null) {
                            // read viewModel.isChargeButtonEnabled.get()
                            viewModelIsChargeButtonEnabledGet = viewModelIsChargeButtonEnabled.get();
                        }
                }
                // An amount of 0 is drawn in color_grey_subtitle, and any other value, such as
                // 1250, in color_text; a null view model or observable leaves the amount at 0 and
                // so also gives grey.
                if ((dirtyFlags & 0x302L) != 0) {

                        if (viewModelObj != null) {
                            // read viewModel.amount
                            viewModelAmount = viewModelObj.getAmount();
                        }
                        updateRegistration(1, viewModelAmount);


                        if (viewModelAmount != null) {
                            // read viewModel.amount.get()
                            viewModelAmountGet = viewModelAmount.get();
                        }


                        // read viewModel.amount.get() == 0
                        viewModelAmountInt0 = (viewModelAmountGet) == (0);
                    // This repeats the enclosing test, so it holds whenever reached; it only
                    // records the chosen branch as 0x2000 or 0x1000 in the local mask.
                    if((dirtyFlags & 0x302L) != 0) {
                        if(viewModelAmountInt0) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }


                        // read viewModel.amount.get() == 0 ? @color/color_grey_subtitle : @color/color_text
                    viewModelAmountInt0ViewColorColor_grey_subtitleViewColorColor_text = ((viewModelAmountInt0) ? (getColorFromResource(amountText, R.color.color_grey_subtitle)) : (getColorFromResource(amountText, R.color.color_text)));
                }
                // A null view model or null observable leaves the string null, and that null is
                // passed on to TextViewBindingAdapter.setText.
                if ((dirtyFlags & 0x304L) != 0) {

                        if (viewModelObj != null) {
                            // read viewModel.displayAmount
                            viewModelDisplayAmount = viewModelObj.getDisplayAmount();
                        }
                        updateRegistration(2, viewModelDisplayAmount);


                        if (viewModelDisplayAmount != null) {
                            // read viewModel.displayAmount.get()
                            viewModelDisplayAmountGet = viewModelDisplayAmount.get();
                        }
                }
                // An enabled delete key is tinted color_text, otherwise color_grey_subtitle_light;
                // a null view model gives false and the lighter tint.
                if ((dirtyFlags & 0x310L) != 0) {

                        if (viewModelObj != null) {
                            // read viewModel.isDeleteBtnEnabled
                            viewModelIsDeleteBtnEnabled = viewModelObj.isDeleteBtnEnabled();
                        }
                        updateRegistration(4, viewModelIsDeleteBtnEnabled);


                        if (viewModelIsDeleteBtnEnabled != null) {
                            // read viewModel.isDeleteBtnEnabled.get()
                            viewModelIsDeleteBtnEnabledGet = viewModelIsDeleteBtnEnabled.get();
                        }
                    if((dirtyFlags & 0x310L) != 0) {
                        if(viewModelIsDeleteBtnEnabledGet) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }


                        // read viewModel.isDeleteBtnEnabled.get() ? @color/color_text : @color/color_grey_subtitle_light
                    viewModelIsDeleteBtnEnabledGetViewColorViewColor_textViewColorColor_grey_subtitle_light = ((viewModelIsDeleteBtnEnabledGet) ? (getColorFromResource(mboundView11, R.color.color_text)) : (getColorFromResource(mboundView11, R.color.color_grey_subtitle_light)));
                }
        }
        // View writes come after all reads, each guarded by the same mask used to compute its
        // value, so a skipped computation never writes a default over a live view.
        if ((dirtyFlags & 0x302L) != 0) {

            this.amountText.setTextColor(viewModelAmountInt0ViewColorColor_grey_subtitleViewColorColor_text);
        }
        if ((dirtyFlags & 0x220L) != 0) {

            this.amountText.setVisibility(isRefundLayoutViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amountText, viewModelDisplayAmountGet);
        }
        // Runs only when 0x200 is set, such as on the first pass after construction: it attaches
        // the fixed listeners and the navigation bar's static setup instead of redoing them on
        // every data change.
        if ((dirtyFlags & 0x200L) != 0) {

            // Key-to-action map by source id: charge is 14 (enterPressed), mboundView2 to
            // mboundView10 are 1 to 9 (buttonPressed with that digit), mboundView11 is 10 on click
            // (deletePressed) and 11 on long click, mboundView12 is 12 (buttonPressed(0)) and
            // mboundView13 is 13 (buttonPressed(100)).
            this.chargeButton.setOnClickListener(mCallback15);
            this.mboundView10.setOnClickListener(mCallback10);
            this.mboundView11.setOnClickListener(mCallback11);
            this.mboundView11.setOnLongClickListener(mCallback12);
            this.mboundView12.setOnClickListener(mCallback13);
            this.mboundView13.setOnClickListener(mCallback14);
            this.mboundView2.setOnClickListener(mCallback2);
            this.mboundView3.setOnClickListener(mCallback3);
            this.mboundView4.setOnClickListener(mCallback4);
            this.mboundView5.setOnClickListener(mCallback5);
            this.mboundView6.setOnClickListener(mCallback6);
            this.mboundView7.setOnClickListener(mCallback7);
            this.mboundView8.setOnClickListener(mCallback8);
            this.mboundView9.setOnClickListener(mCallback9);
            // The navigation bar shows its title and a left arrow icon tinted color_text, while
            // its right icon and result button stay hidden and the result button disabled.
            this.navigation.setIsTitleVisible(true);
            this.navigation.setNavIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.ic_arrow_left));
            this.navigation.setIsLeftNavIconVisible(true);
            this.navigation.setIsRightNavIconVisible(false);
            this.navigation.setColorForItems(getColorFromResource(getRoot(), R.color.color_text));
            this.navigation.setIsResultButtonEnabled(false);
            this.navigation.setIsResultButtonVisible(false);
        }
        // The charge button follows the observable; without a view model it stays disabled.
        if ((dirtyFlags & 0x301L) != 0) {

            this.chargeButton.setEnabled(viewModelIsChargeButtonEnabledGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            // setImageTintList exists only from API 21, so older devices keep the delete key's
            // default tint while its enabled state is still set through
            // ViewBinding.setImageButtonEnabled.
            if (getBuildSdkInt() >= 21) {
                this.mboundView11.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(viewModelIsDeleteBtnEnabledGetViewColorViewColor_textViewColorColor_grey_subtitle_light));
            }
            ViewBinding.setImageButtonEnabled(this.mboundView11, viewModelIsDeleteBtnEnabledGet);
        }
        // The view model itself, possibly null, becomes the navigation bar's delegate whenever it
        // is replaced or everything is invalidated.
        if ((dirtyFlags & 0x300L) != 0) {

            this.navigation.setDelegate(viewModelObj);
        }
        // Only the title resource id changes between calls; the other navigation settings are
        // fixed in the 0x200 block.
        if ((dirtyFlags & 0x240L) != 0) {

            this.navigation.setTitleResId(titleResId);
        }
        // Runs the nested navigation binding last, so the values set on it above take effect in
        // this same pass.
        executeBindingsOn(navigation);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Maps click source ids to view-model calls. Each branch reads mViewModel once into a
        // local and does nothing when it is null, so taps before setViewModel are dropped. Ids 1
        // to 9 pass their own value to buttonPressed.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(1);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(2);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(3);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(4);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(5);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(6);
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(7);
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(8);
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(9);
                }
                break;
            }
            // Id 10 is a short tap on the delete key.
            case 10: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.deletePressed();
                }
                break;
            }
            // Id 12 enters the digit 0, because this key's source id differs from the digit it
            // sends.
            case 12: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(0);
                }
                break;
            }
            // Id 13 passes 100 to buttonPressed.
            case 13: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.buttonPressed(100);
                }
                break;
            }
            // Id 14 is the charge button; the context comes from the binding's root view and is
            // fetched only after the null check passes.
            case 14: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // getRoot().getContext()
                android.content.Context getRootGetContext = null;
                // getRoot()
                android.view.View root = getRoot();


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // read getRoot().getContext()
                    getRootGetContext = root.getContext();

                    viewModel.enterPressed(getRootGetContext);
                }
                break;
            }
        }
    }
    /**
     * Only the delete key (id 11) sends long clicks here; the view model's result is handed back
     * to Android, where true marks the long click as consumed.
     */
    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 11: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    return viewModel.deleteLongPressed();
                }
            }
        }
        // With no view model, or any other id, the long click is reported as not consumed.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
