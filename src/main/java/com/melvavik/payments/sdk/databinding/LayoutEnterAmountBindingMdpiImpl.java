/*
 * Connects an amount-entry screen to an EnterAmountViewModel: a keypad of digit buttons, a delete
 * button, a charge button, an amount label and an included navigation bar. Setters and observable
 * callbacks only set bits in the shared mDirtyFlags mask and ask for a rebind. executeBindings
 * later takes that mask, clears it, and updates only the views whose bits are set, then lets the
 * navigation binding apply what it was given. Button presses go the other way: each listener
 * carries a numeric source id that _internalCallbackOnClick or _internalCallbackOnLongClick maps
 * to a view model call. invalidateAll runs at the end of construction, so the first
 * executeBindings sets every view and attaches every listener.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavik.payments.sdk.BR;

/**
 * Implements both listener callbacks itself, so the thirteen listener objects built in the
 * constructor can all share one dispatcher and tell views apart only by their integer source id.
 */
public class LayoutEnterAmountBindingMdpiImpl extends LayoutEnterAmountBinding implements com.melvavik.payments.sdk.generated.callback.OnClickListener.Listener, com.melvavik.payments.sdk.generated.callback.OnLongClickListener.Listener {

    /**
     * Sixteen binding slots in total. Slot 0 is the root ConstraintLayout, which includes
     * layout_navigation_bar into slot 14, so its binding object comes back from mapBindings
     * instead of a plain view.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(0, 
            new String[] {"layout_navigation_bar"},
            new int[] {14},
            new int[] {com.melvavik.payments.sdk.R.layout.layout_navigation_bar});
        // The keypad container has no binding expression of its own, so it is found by its
        // resource id and stored in slot 15 for the base class.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.melvavik.payments.sdk.R.id.keypad, 15);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The keypad buttons fill slots 2 to 12. Slot 11 is an image button, the delete key, and it is
     * the only view here that gets a long-click listener. The others are the digit buttons, with
     * slot 12 sending digit 0.
     */
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView10;
    @Nullable
    private final androidx.appcompat.widget.AppCompatImageButton mboundView11;
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView12;
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView2;
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView3;
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView4;
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView5;
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView6;
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView7;
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView8;
    @Nullable
    private final androidx.appcompat.widget.AppCompatButton mboundView9;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback27;
    /**
     * Each listener field holds one listener object with a fixed source id. The number in a
     * field's name and its source id differ by 17, e.g. mCallback30 has id 13 and mCallback18 has
     * id 1. The id alone decides which view model call a press makes.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback23;
    @Nullable
    private final android.view.View.OnClickListener mCallback19;
    @Nullable
    private final android.view.View.OnClickListener mCallback30;
    @Nullable
    private final android.view.View.OnLongClickListener mCallback28;
    @Nullable
    private final android.view.View.OnClickListener mCallback24;
    @Nullable
    private final android.view.View.OnClickListener mCallback25;
    @Nullable
    private final android.view.View.OnClickListener mCallback21;
    @Nullable
    private final android.view.View.OnClickListener mCallback29;
    @Nullable
    private final android.view.View.OnClickListener mCallback20;
    @Nullable
    private final android.view.View.OnClickListener mCallback26;
    @Nullable
    private final android.view.View.OnClickListener mCallback22;
    @Nullable
    private final android.view.View.OnClickListener mCallback18;

    /**
     * mapBindings walks the inflated root once and fills a 16-element array by tag, include and
     * id. The private constructor then casts each slot to its view type.
     */
    public LayoutEnterAmountBindingMdpiImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * The 6 passed to the superclass is the number of observable local field ids this binding
     * uses, 0 to 5. It matches the cases in onFieldChange and the ids given to updateRegistration.
     */
    private LayoutEnterAmountBindingMdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 6
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (android.view.View) bindings[13]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[15]
            , (com.melvavik.payments.sdk.databinding.LayoutNavigationBarBinding) bindings[14]
            );
        // Clearing each tag removes the marker that mapBindings used to find the view, leaving the
        // tag free for other code.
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
        // Marks the included navigation binding as owned by this one, so it is tied to this
        // binding's rebind cycle; the last step of executeBindings runs its bindings.
        setContainedBinding(this.navigation);
        setRootTag(root);
        // listeners
        mCallback27 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 10);
        // Source ids run from 1 to 13. Ids 1 to 9 and 12 are digit keys, 10 is delete, 11 is the
        // delete long press and 13 is the charge button. A wrong id would send a press to the
        // wrong branch in the callback methods.
        mCallback23 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 6);
        mCallback19 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 2);
        mCallback30 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 13);
        mCallback28 = new com.melvavik.payments.sdk.generated.callback.OnLongClickListener(this, 11);
        mCallback24 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 7);
        mCallback25 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 8);
        mCallback21 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 4);
        mCallback29 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 12);
        mCallback20 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 3);
        mCallback26 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 9);
        mCallback22 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 5);
        mCallback18 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 1);
        // This must come after every listener field is assigned. The 0x400 bit it sets makes the
        // first executeBindings attach those listeners, so calling it earlier would attach nulls.
        invalidateAll();
    }

    /**
     * Marks this binding and the navigation binding fully dirty and schedules a rebind. Any flags
     * already pending are dropped, because 0x400 alone reaches every update block in
     * executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 is in every mask that executeBindings tests (0x440, 0x62f, 0x601, 0x604
                // and so on), and it is the only bit in 0x400 itself. So this single value re-runs
                // every block, including the one that attaches the click listeners.
                mDirtyFlags = 0x400L;
        }
        navigation.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if either this binding's own dirty mask or the included navigation
     * binding has anything left. The child must be checked too, because its changes do not always
     * raise a bit here.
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
     * Generic entry point for variables set by id. The incoming Object is cast to the setter's
     * type, so an object of the wrong type throws ClassCastException. A null for either Boolean
     * variable, or for titleResId, throws NullPointerException when it is unboxed into the
     * setter's primitive. An unknown id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.isRefundLayout == variableId) {
            setIsRefundLayout((java.lang.Boolean) variable);
        }
        else if (BR.titleResId == variableId) {
            setTitleResId((java.lang.Integer) variable);
        }
        else if (BR.minAmountError == variableId) {
            setMinAmountError((java.lang.Boolean) variable);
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
     * Bit 0x40 reaches only the visibility block (mask 0x440). For example, true hides the amount
     * text with View.GONE and false shows it with View.VISIBLE on the next executeBindings.
     */
    @Override
    public void setIsRefundLayout(boolean IsRefundLayout) {
        this.mIsRefundLayout = IsRefundLayout;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.isRefundLayout);
        super.requestRebind();
    }
    /**
     * Bit 0x80 reaches only the block masked 0x480, which passes the resource id on to the
     * navigation bar title.
     */
    @Override
    public void setTitleResId(int TitleResId) {
        this.mTitleResId = TitleResId;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.titleResId);
        super.requestRebind();
    }
    @Override
    public void setMinAmountError(boolean MinAmountError) {
        this.mMinAmountError = MinAmountError;
    }
    /**
     * Bit 0x200 is inside every view-model mask (0x601, 0x602, 0x604, 0x608, 0x620, 0x600). So
     * swapping the view model re-reads all of its observables, registers against the new ones and
     * passes the new delegate to the navigation bar.
     */
    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * The included binding is not reached by the superclass call, so the owner is passed to it as
     * well. The navigation bar then follows the same lifecycle as this screen.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        navigation.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the id given to updateRegistration in executeBindings, e.g. id 2 for the
     * ObservableLong amount. Returning true tells the base class that a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsEnterBtnEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelIsChargeButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelAmount((androidx.databinding.ObservableLong) object, fieldId);
            case 3 :
                return onChangeViewModelDisplayAmount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeNavigation((com.melvavik.payments.sdk.databinding.LayoutNavigationBarBinding) object, fieldId);
            case 5 :
                return onChangeViewModelIsDeleteBtnEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object change (BR._all) sets bit 0x1, and ObservableBoolean reports set() that
     * way. Example: isEnterBtnEnabled switching from false to true sets 0x1, and the next pass
     * recolours and re-enables the charge button.
     */
    private boolean onChangeViewModelIsEnterBtnEnabled(androidx.databinding.ObservableBoolean ViewModelIsEnterBtnEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsChargeButtonEnabled(androidx.databinding.ObservableBoolean ViewModelIsChargeButtonEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAmount(androidx.databinding.ObservableLong ViewModelAmount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDisplayAmount(androidx.databinding.ObservableField<java.lang.String> ViewModelDisplayAmount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 records that the included navigation binding reported a change; returning true asks
     * the base class for a rebind.
     */
    private boolean onChangeNavigation(com.melvavik.payments.sdk.databinding.LayoutNavigationBarBinding Navigation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 drives the delete button block (mask 0x620): its tint and its enabled state through
     * setImageButtonEnabled.
     */
    private boolean onChangeViewModelIsDeleteBtnEnabled(androidx.databinding.ObservableBoolean ViewModelIsDeleteBtnEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * The dirty mask is copied and reset inside the lock. A setter that runs while the views are
     * being updated therefore sets fresh bits for the next pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These are plain field reads taken once, so every block below works from one consistent
        // value even if a setter runs on another thread meanwhile.
        boolean isRefundLayout = mIsRefundLayout;
        int titleResId = mTitleResId;
        int colorAmountGrabber = 0;
        int colorChargeButtonIconGrabber = 0;
        androidx.databinding.ObservableLong viewModelAmount = null;
        androidx.databinding.ObservableBoolean viewModelIsEnterBtnEnabled = null;
        boolean viewModelIsEnterBtnEnabledGet = false;
        int colorDeleteIconGrabber = 0;
        androidx.databinding.ObservableBoolean viewModelIsChargeButtonEnabled = null;
        boolean viewModelIsChargeButtonEnabledGet = false;
        long viewModelAmountGet = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelDisplayAmount = null;
        java.lang.String viewModelDisplayAmountGet = null;
        boolean viewModelAmountGetEquals0 = false;
        androidx.databinding.ObservableBoolean viewModelIsDeleteBtnEnabled = null;
        boolean viewModelIsDeleteBtnEnabledGet = false;
        int isRefundLayoutViewGONEViewVISIBLE = 0;
        int colorChargeButtonBackgroundGrabber = 0;
        com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;

        // Runs on a refund-flag change (0x40) or a full invalidate (0x400).
        if ((dirtyFlags & 0x440L) != 0) {

            if((dirtyFlags & 0x440L) != 0) {
                if(isRefundLayout) {
                        // The extra bits from 0x800 upward are set only in the local copy. They
                        // record which side of a condition was taken and never reach mDirtyFlags.
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            // read isRefundLayout ? View.GONE : View.VISIBLE
            isRefundLayoutViewGONEViewVISIBLE = ((isRefundLayout) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // 0x62f combines the five observable bits (0x1, 0x2, 0x4, 0x8, 0x20), the view-model bit
        // and the full-invalidate bit. Each inner block then narrows this to its own observable.
        if ((dirtyFlags & 0x62fL) != 0) {


            // With no view model, the observable stays null and its value stays false. The charge
            // button then gets the disabled colours.
            if ((dirtyFlags & 0x601L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.isEnterBtnEnabled
                        viewModelIsEnterBtnEnabled = viewModel.isEnterBtnEnabled();
                    }
                    // Registers against whichever observable is current, even null, under local id
                    // 0, so later changes to it come back through onFieldChange case 0.
                    updateRegistration(0, viewModelIsEnterBtnEnabled);

                    if (viewModelIsEnterBtnEnabled != null) {
                        // read viewModel.isEnterBtnEnabled.get()
                        viewModelIsEnterBtnEnabledGet = viewModelIsEnterBtnEnabled.get();
                    }
                // Example: enabled true gives a white icon on the blue background colour resource.
                // false gives color_grey_subtitle_light on a transparent background.
                if((dirtyFlags & 0x601L) != 0) {
                    if(viewModelIsEnterBtnEnabledGet) {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x20000L;
                    }
                }
                    // read viewModel.isEnterBtnEnabled.get() ? R.color.color_white : R.color.color_grey_subtitle_light
                    colorChargeButtonIconGrabber = getColorFromResource(this.chargeButton, ((viewModelIsEnterBtnEnabledGet) ? (com.melvavik.payments.sdk.R.color.color_white) : (com.melvavik.payments.sdk.R.color.color_grey_subtitle_light)));
                    // read viewModel.isEnterBtnEnabled.get() ? R.color.color_yoco_blue_500 : R.color.color_transparent
                    colorChargeButtonBackgroundGrabber = getColorFromResource(this.chargeButton, ((viewModelIsEnterBtnEnabledGet) ? (com.melvavik.payments.sdk.R.color.color_yoco_blue_500) : (com.melvavik.payments.sdk.R.color.color_transparent)));
                }
            // Only reads the value here; the view is updated later in the 0x602 block.
            if ((dirtyFlags & 0x602L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isChargeButtonEnabled
                        viewModelIsChargeButtonEnabled = viewModel.isChargeButtonEnabled();
                    }
                    updateRegistration(1, viewModelIsChargeButtonEnabled);


                    if (viewModelIsChargeButtonEnabled != null) {
                        // read viewModel.isChargeButtonEnabled.get()
                        viewModelIsChargeButtonEnabledGet = viewModelIsChargeButtonEnabled.get();
                    }
                }
            // A null view model or null observable leaves the amount at 0, which counts as the
            // empty state.
            if ((dirtyFlags & 0x604L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.amount
                        viewModelAmount = viewModel.getAmount();
                    }
                    updateRegistration(2, viewModelAmount);


                    if (viewModelAmount != null) {
                        // read viewModel.amount.get()
                        viewModelAmountGet = viewModelAmount.get();
                    }

                    // read viewModel.amount.get() == 0L
                    viewModelAmountGetEquals0 = ((viewModelAmountGet) == (0L));
                // Example: an amount of 0 selects color_grey_subtitle, so the label looks like a
                // placeholder, while 250 selects color_text.
                if((dirtyFlags & 0x604L) != 0) {
                    if(viewModelAmountGetEquals0) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                    // read viewModel.amount.get() == 0L ? R.color.color_grey_subtitle : R.color.color_text
                    colorAmountGrabber = getColorFromResource(this.amountText, ((viewModelAmountGetEquals0) ? (com.melvavik.payments.sdk.R.color.color_grey_subtitle) : (com.melvavik.payments.sdk.R.color.color_text)));
                }
            // A null observable or a null string reaches setText as null.
            if ((dirtyFlags & 0x608L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.displayAmount
                        viewModelDisplayAmount = viewModel.getDisplayAmount();
                    }
                    updateRegistration(3, viewModelDisplayAmount);


                    if (viewModelDisplayAmount != null) {
                        // read viewModel.displayAmount.get()
                        viewModelDisplayAmountGet = viewModelDisplayAmount.get();
                    }
                }
            // Bit 0x20 covers changes to the observable itself, 0x200 a new view model and 0x400 a
            // full invalidate.
            if ((dirtyFlags & 0x620L) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isDeleteBtnEnabled
                        viewModelIsDeleteBtnEnabled = viewModel.isDeleteBtnEnabled();
                    }
                    updateRegistration(5, viewModelIsDeleteBtnEnabled);

                    if (viewModelIsDeleteBtnEnabled != null) {
                        // read viewModel.isDeleteBtnEnabled.get()
                        viewModelIsDeleteBtnEnabledGet = viewModelIsDeleteBtnEnabled.get();
                    }
                // Example: enabled true tints the delete icon color_text. false tints it
                // color_grey_subtitle_light.
                if((dirtyFlags & 0x620L) != 0) {
                    if(viewModelIsDeleteBtnEnabledGet) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                    // read viewModel.isDeleteBtnEnabled.get() ? R.color.color_text : R.color.color_grey_subtitle_light
                    colorDeleteIconGrabber = getColorFromResource(this.mboundView11, ((viewModelIsDeleteBtnEnabledGet) ? (com.melvavik.payments.sdk.R.color.color_text) : (com.melvavik.payments.sdk.R.color.color_grey_subtitle_light)));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x604L) != 0) {
            // api target 1

            this.amountText.setTextColor(colorAmountGrabber);
        }
        // Visibility and colour are set in separate blocks with separate masks. A refund-flag
        // change alone does not recompute the amount colour.
        if ((dirtyFlags & 0x440L) != 0) {
            // api target 1

            this.amountText.setVisibility(isRefundLayoutViewGONEViewVISIBLE);
        }
        // The TextViewBindingAdapter setter is used instead of setText directly.
        if ((dirtyFlags & 0x608L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amountText, viewModelDisplayAmountGet);
        }
        // These calls run only on a full invalidate (0x400). Listener objects never change, and
        // the navigation bar settings here are constant, so there is no need to repeat them on
        // other rebinds.
        if ((dirtyFlags & 0x400L) != 0) {
            // api target 1

            ((androidx.appcompat.widget.AppCompatImageButton) this.chargeButton).setOnClickListener(mCallback30);
            this.mboundView10.setOnClickListener(mCallback26);
            this.mboundView11.setOnClickListener(mCallback27);
            this.mboundView11.setOnLongClickListener(mCallback28);
            this.mboundView12.setOnClickListener(mCallback29);
            this.mboundView2.setOnClickListener(mCallback18);
            this.mboundView3.setOnClickListener(mCallback19);
            this.mboundView4.setOnClickListener(mCallback20);
            this.mboundView5.setOnClickListener(mCallback21);
            this.mboundView6.setOnClickListener(mCallback22);
            this.mboundView7.setOnClickListener(mCallback23);
            this.mboundView8.setOnClickListener(mCallback24);
            this.mboundView9.setOnClickListener(mCallback25);
            // The navigation bar is set up with a visible title, a left arrow icon and no right
            // icon or result button. Its item colour is read from the root view's context.
            this.navigation.setIsTitleVisible(true);
            { this.navigation.setNavIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), com.melvavik.payments.sdk.R.drawable.ic_arrow_left)); }
            this.navigation.setIsLeftNavIconVisible(true);
            this.navigation.setIsRightNavIconVisible(false);
            { this.navigation.setColorForItems(getColorFromResource(getRoot(), com.melvavik.payments.sdk.R.color.color_text)); }
            this.navigation.setIsResultButtonEnabled(false);
            this.navigation.setIsResultButtonVisible(false);
        }
        // Tint lists are applied only on API 21 and above. On older devices, only the enabled
        // helper reacts to isEnterBtnEnabled.
        if ((dirtyFlags & 0x601L) != 0) {
            // api target 21
            if(getBuildSdkInt() >= 21) {

                ((androidx.appcompat.widget.AppCompatImageButton) this.chargeButton).setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(colorChargeButtonBackgroundGrabber));
                ((androidx.appcompat.widget.AppCompatImageButton) this.chargeButton).setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(colorChargeButtonIconGrabber));
            }
            // api target 1

            com.melvavik.payments.sdk.common.binding.ViewBinding.setImageButtonEnabled((androidx.appcompat.widget.AppCompatImageButton) this.chargeButton, viewModelIsEnterBtnEnabledGet);
        }
        // When both bits are set, setEnabled runs after setImageButtonEnabled in the 0x601 block
        // above. The charge button's final enabled state then comes from isChargeButtonEnabled.
        if ((dirtyFlags & 0x602L) != 0) {
            // api target 1

            ((androidx.appcompat.widget.AppCompatImageButton) this.chargeButton).setEnabled(viewModelIsChargeButtonEnabledGet);
        }
        // The delete button's icon tint uses the same API 21 guard as the charge button.
        if ((dirtyFlags & 0x620L) != 0) {
            // api target 21
            if(getBuildSdkInt() >= 21) {

                this.mboundView11.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(colorDeleteIconGrabber));
            }
            // api target 1

            com.melvavik.payments.sdk.common.binding.ViewBinding.setImageButtonEnabled(this.mboundView11, viewModelIsDeleteBtnEnabledGet);
        }
        // Runs on a new view model or a full invalidate. A null view model is passed through
        // unchanged.
        if ((dirtyFlags & 0x600L) != 0) {
            // api target 1

            this.navigation.setDelegate(viewModel);
        }
        // A change to titleResId alone (0x80) updates only the title, without touching the other
        // navigation settings.
        if ((dirtyFlags & 0x480L) != 0) {
            // api target 1

            this.navigation.setTitleResId(titleResId);
        }
        // This must come last so that the navigation binding applies the values just pushed into
        // it in this same pass.
        executeBindingsOn(navigation);
    }
    // callback impls
    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel.deleteLongPressed()
        boolean viewModelDeleteLongPressed = false;
        // viewModel
        com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;



        // Only one long-click listener exists (source id 11), so the id is not checked. With no
        // view model the result is false, which leaves the long press unconsumed; otherwise
        // deleteLongPressed decides.
        if ((viewModel) != (null)) {



            viewModelDeleteLongPressed = viewModel.deleteLongPressed();
        }
        return viewModelDeleteLongPressed;
    }
    /**
     * The view model is read into a local once per case. A press during a view-model swap then
     * uses a single object for both the null check and the call. A press with no view model does
     * nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // The charge button passes the root view's context, presumably for work that needs
            // one, such as starting another screen.
            case 13: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.enterPressed(getRoot().getContext());
                }
                break;
            }
            // For the digit keys, source ids 1 to 9 pass their own number to buttonPressed.
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(1);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(6);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(2);
                }
                break;
            }
            // Id 10 is a short press on the delete button. A long press on the same button goes to
            // deleteLongPressed instead.
            case 10: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.deletePressed();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(7);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(3);
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(8);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(4);
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(9);
                }
                break;
            }
            // Id 12 is the one digit whose argument differs from its source id: it sends 0.
            case 12: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(0);
                }
                break;
            }
            // Digit 5 follows the same pattern as the other digit cases; any id not listed in the
            // switch is ignored.
            case 5: {
                // localize variables for thread safety
                // viewModel
                com.melvavik.payments.sdk.presentation.tips.EnterAmountViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.buttonPressed(5);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
