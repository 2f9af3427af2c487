/*
 * Keeps the tips screen in step with a TipsViewModel: four included tip buttons, a navigation bar,
 * the before, tip and total amount texts and a confirm button. Each observable the view model
 * exposes is registered in a numbered slot. A change on a slot sets one bit in mDirtyFlags;
 * executeBindings later takes those bits and pushes only the affected values into views and
 * included bindings. Setting the view model or calling invalidateAll sets bits found in every
 * per-slot mask, so all values are read again. Taps reach the view model through the confirm click
 * callback and a shared Function1Impl used by the tip buttons.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.presentation.tips.TipsViewModel;
import com.melvavik.payments.sdk.screens.tips.binding.TipsViewBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Implements the click callback listener so mCallback1 can send confirm-button taps back to
 * _internalCallbackOnClick with source id 1.
 */
public class FragmentTipsBindingHdpiImpl extends FragmentTipsBinding implements com.melvavik.payments.sdk.generated.callback.OnClickListener.Listener {

    /**
     * Says which layouts are included under which binding index: the root at index 0 holds the
     * navigation bar at 8. The tip rows at 5 and 6 each hold two tip-button layouts, 9 and 10,
     * then 11 and 12.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to binding indexes for views found by id rather than by tag; only the total
     * row is found this way, at index 13.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 14 matches the array size passed to mapBindings in the public constructor, so every
        // index used here, 0 to 13, has a slot.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0, 
            new String[] {"layout_navigation_bar"},
            new int[] {8},
            new int[] {com.melvavik.payments.sdk.R.layout.layout_navigation_bar});
        sIncludes.setIncludes(5, 
            new String[] {"layout_tip_button", "layout_tip_button"},
            new int[] {9, 10},
            new int[] {com.melvavik.payments.sdk.R.layout.layout_tip_button,
                com.melvavik.payments.sdk.R.layout.layout_tip_button});
        sIncludes.setIncludes(6, 
            new String[] {"layout_tip_button", "layout_tip_button"},
            new int[] {11, 12},
            new int[] {com.melvavik.payments.sdk.R.layout.layout_tip_button,
                com.melvavik.payments.sdk.R.layout.layout_tip_button});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melvavik.payments.sdk.R.id.total_row, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView2;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView3;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView4;
    /**
     * The single click listener, created in the constructor with source id 1 and attached to the
     * confirm button on a full rebind.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * mboundView5 and mboundView51 sit in the first row (bindings 9 and 10), and mboundView6 sits
     * in the second row (binding 11) beside customAmountButton (binding 12). They are given
     * selection ids 1, 2, 3 and 4 in that order.
     */
    @Nullable
    private final LayoutTipButtonBinding mboundView5;
    @Nullable
    private final LayoutTipButtonBinding mboundView51;
    @Nullable
    private final LayoutTipButtonBinding mboundView6;
    /**
     * Reused tip-selection forwarder: created on the first rebind that has a view model, then
     * pointed at whichever view model is current.
     */
    private Function1Impl mViewModelOnTipSelectedKotlinJvmFunctionsFunction1;
    /**
     * Bit set of pending work, guarded by this. Bits 0x1 to 0x400 follow observable slots 0 to 10,
     * 0x800 marks a new view model and 0x1000 a full rebind. It starts at all ones until the
     * constructor's invalidateAll replaces it with 0x1000.
     */
    private long mDirtyFlags = -1L;

    public FragmentTipsBindingHdpiImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the inflated view tree once, using the include and id tables above, and hands the
        // resulting array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentTipsBindingHdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 11 is the number of observable slots, matching local field ids 0 to 10 in onFieldChange.
        // bindings[12] becomes the custom-amount button and bindings[7] the confirm button.
        super(bindingComponent, root, 11
            , (LayoutTipButtonBinding) bindings[12]
            , (LayoutNavigationBarBinding) bindings[8]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[13]
            );
        // Marking each included binding as contained makes its rebind requests go through this
        // binding.
        setContainedBinding(this.customAmountButton);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the view's tag once the view has been captured from the bindings array; the same
        // step repeats for each view below.
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (androidx.appcompat.widget.AppCompatTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (androidx.appcompat.widget.AppCompatTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (LayoutTipButtonBinding) bindings[9];
        setContainedBinding(this.mboundView5);
        this.mboundView51 = (LayoutTipButtonBinding) bindings[10];
        setContainedBinding(this.mboundView51);
        this.mboundView6 = (LayoutTipButtonBinding) bindings[11];
        setContainedBinding(this.mboundView6);
        setContainedBinding(this.navigation);
        this.tipConfirmButton.setTag(null);
        this.tipRowOne.setTag(null);
        this.tipRowTwo.setTag(null);
        this.totalAmount.setTag(null);
        // Marks the root view so this binding can be found again from it.
        setRootTag(root);
        // listeners
        mCallback1 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 1);
        // Queues the first full rebind. With 0x1000 set, every block guarded by it runs, so all
        // titles, texts and listeners are filled on the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x1000 is in every per-slot mask in
                // executeBindings, so finer bits already pending add nothing to it.
                mDirtyFlags = 0x1000L;
        }
        // Included bindings keep their own dirty state, so each one is invalidated too before one
        // rebind is requested for the tree.
        navigation.invalidateAll();
        mboundView5.invalidateAll();
        mboundView51.invalidateAll();
        mboundView6.invalidateAll();
        customAmountButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work if this binding or any included binding still has bits set. The own
        // flags are checked under the lock; the included bindings are not.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (navigation.hasPendingBindings()) {
            return true;
        }
        if (mboundView5.hasPendingBindings()) {
            return true;
        }
        if (mboundView51.hasPendingBindings()) {
            return true;
        }
        if (mboundView6.hasPendingBindings()) {
            return true;
        }
        if (customAmountButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the viewModel variable is accepted; any other id changes nothing and returns false.
        // A value of the wrong type fails at the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.melvavik.payments.sdk.presentation.tips.TipsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.melvavik.payments.sdk.presentation.tips.TipsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x800 is in every per-slot mask in executeBindings. A new view model therefore makes
            // all its observables be read and registered again, and rebuilds the tip forwarder and
            // the navigation delegate.
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the owner down so the included bindings observe with the same lifecycle as this
        // one.
        super.setLifecycleOwner(lifecycleOwner);
        navigation.setLifecycleOwner(lifecycleOwner);
        mboundView5.setLifecycleOwner(lifecycleOwner);
        mboundView51.setLifecycleOwner(lifecycleOwner);
        mboundView6.setLifecycleOwner(lifecycleOwner);
        customAmountButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration, so each case maps one slot
        // to its dirty bit. Slots 3 and 7 belong to the custom-amount button and the navigation
        // bar; their bits 0x8 and 0x80 lie outside 0x1f77, so they read no view-model value.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTipOptionSelected((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelBeforeDisplayAmount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelTipPercentageOptionThree((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeCustomAmountButton((LayoutTipButtonBinding) object, fieldId);
            case 4 :
                return onChangeViewModelIsConfirmButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModelTipPercentageOptionOne((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelTipDisplayAmount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeNavigation((LayoutNavigationBarBinding) object, fieldId);
            case 8 :
                return onChangeViewModelTipPercentageOptionFour((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewModelTotalDisplayAmount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewModelTipPercentageOptionTwo((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTipOptionSelected(androidx.databinding.ObservableInt ViewModelTipOptionSelected, int fieldId) {
        // Only a whole-object change (BR._all) marks the slot dirty. Any other property id returns
        // false, so no rebind is requested; every handler below follows the same rule with its own
        // bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBeforeDisplayAmount(androidx.databinding.ObservableField<java.lang.String> ViewModelBeforeDisplayAmount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTipPercentageOptionThree(androidx.databinding.ObservableField<java.lang.String> ViewModelTipPercentageOptionThree, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCustomAmountButton(LayoutTipButtonBinding CustomAmountButton, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsConfirmButtonEnabled(androidx.databinding.ObservableBoolean ViewModelIsConfirmButtonEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTipPercentageOptionOne(androidx.databinding.ObservableField<java.lang.String> ViewModelTipPercentageOptionOne, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTipDisplayAmount(androidx.databinding.ObservableField<java.lang.String> ViewModelTipDisplayAmount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNavigation(LayoutNavigationBarBinding Navigation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTipPercentageOptionFour(androidx.databinding.ObservableField<java.lang.String> ViewModelTipPercentageOptionFour, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTotalDisplayAmount(androidx.databinding.ObservableField<java.lang.String> ViewModelTotalDisplayAmount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTipPercentageOptionTwo(androidx.databinding.ObservableField<java.lang.String> ViewModelTipPercentageOptionTwo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits under the lock. A change that arrives while views are
        // updating then sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so the whole pass works against one view model, even if
        // setViewModel runs at the same time.
        TipsViewModel viewModel = mViewModel;
        int buttonTitle20Percent = 0;
        int buttonTitle15Percent = 0;
        int navigationTitle = 0;
        int buttonTitleCustom = 0;
        int buttonTitle10Percent = 0;
        // Title string ids are constant, so they are resolved only on a full rebind. Otherwise
        // they stay 0, and they go unused because the block that applies them tests the same bit.
        if ((dirtyFlags & 0x1000L) != 0) {
            buttonTitle20Percent = com.melvavik.payments.sdk.R.string.paymentsSdk_tips_20_percent;
            buttonTitle15Percent = com.melvavik.payments.sdk.R.string.paymentsSdk_tips_15_percent;
            navigationTitle = com.melvavik.payments.sdk.R.string.paymentsSdk_tips_add_a_tip;
            buttonTitleCustom = com.melvavik.payments.sdk.R.string.paymentsSdk_tips_custom;
            buttonTitle10Percent = com.melvavik.payments.sdk.R.string.paymentsSdk_tips_10_percent;
        }
        boolean tipOptionOneSelected = false;
        boolean tipOptionTwoSelected = false;
        boolean tipOptionThreeSelected = false;
        boolean customTipSelected = false;
        String beforeDisplayAmount = null;
        String tipPercentageOptionOneText = null;
        String tipPercentageOptionTwoText = null;
        String tipPercentageOptionThreeText = null;
        String tipPercentageOptionFourText = null;
        boolean isConfirmButtonEnabled = false;
        int noTipVisibility = 0;
        boolean hasTipDisplayAmount = false;
        int tipVisibility = 0;
        ObservableField<String> totalDisplayAmount = null;
        String totalDisplayAmountText = null;
        Function1Impl onTipSelected = null;

        // 0x1f77 holds every bit that needs a view-model value, so a pass with only 0x8 or 0x80
        // set skips all the reads below.
        if ((dirtyFlags & 0x1f77L) != 0) {

            // Reads the selected option again when it changed, when the view model changed or on a
            // full rebind. 0x1801 is 0x1000 | 0x800 | 0x1, and each block below follows this
            // pattern with its own slot bit.
            if ((dirtyFlags & 0x1801L) != 0) {
                ObservableInt tipOptionSelected = null;
                if (viewModel != null) {
                    tipOptionSelected = viewModel.getTipOptionSelected();
                }
                // Registers a listener on the current observable in slot 0, replacing any earlier
                // one. A null observable leaves the slot without a listener, and the selection
                // reads as 0.
                updateRegistration(0, tipOptionSelected);
                int selectedTipOption = 0;
                if (tipOptionSelected != null) {
                    selectedTipOption = tipOptionSelected.get();
                }
                // A button is selected only when the option equals its id. For a value of 2, only
                // mboundView51 is selected; 0, or any value outside 1 to 4, leaves all four
                // unselected.
                tipOptionOneSelected = selectedTipOption == 1;
                tipOptionTwoSelected = selectedTipOption == 2;
                tipOptionThreeSelected = selectedTipOption == 3;
                customTipSelected = selectedTipOption == 4;
            }

            if ((dirtyFlags & 0x1802L) != 0) {
                ObservableField<String> beforeDisplayAmountField = null;
                if (viewModel != null) {
                    beforeDisplayAmountField = viewModel.getBeforeDisplayAmount();
                }
                updateRegistration(1, beforeDisplayAmountField);
                if (beforeDisplayAmountField != null) {
                    beforeDisplayAmount = beforeDisplayAmountField.get();
                }
            }

            if ((dirtyFlags & 0x1804L) != 0) {
                ObservableField<String> tipPercentageOptionThree = null;
                if (viewModel != null) {
                    tipPercentageOptionThree = viewModel.getTipPercentageOptionThree();
                }
                updateRegistration(2, tipPercentageOptionThree);
                if (tipPercentageOptionThree != null) {
                    tipPercentageOptionThreeText = tipPercentageOptionThree.get();
                }
            }

            if ((dirtyFlags & 0x1810L) != 0) {
                ObservableBoolean confirmButtonEnabled = null;
                if (viewModel != null) {
                    confirmButtonEnabled = viewModel.isConfirmButtonEnabled();
                }
                updateRegistration(4, confirmButtonEnabled);
                if (confirmButtonEnabled != null) {
                    isConfirmButtonEnabled = confirmButtonEnabled.get();
                }
            }

            if ((dirtyFlags & 0x1820L) != 0) {
                ObservableField<String> tipPercentageOptionOne = null;
                if (viewModel != null) {
                    tipPercentageOptionOne = viewModel.getTipPercentageOptionOne();
                }
                updateRegistration(5, tipPercentageOptionOne);
                if (tipPercentageOptionOne != null) {
                    tipPercentageOptionOneText = tipPercentageOptionOne.get();
                }
            }

            // 0x1a40 adds the total bit 0x200 to the tip-amount block. The pay-with-tip text
            // depends on whether a tip exists even when only the total changed.
            if ((dirtyFlags & 0x1a40L) != 0) {
                ObservableField<String> tipDisplayAmount = null;
                if (viewModel != null) {
                    tipDisplayAmount = viewModel.getTipDisplayAmount();
                }
                updateRegistration(6, tipDisplayAmount);
                String tipDisplayAmountText = null;
                if (tipDisplayAmount != null) {
                    tipDisplayAmountText = tipDisplayAmount.get();
                }

                // Visibility of the three amount texts is worked out again only when the tip
                // amount, the view model or the whole binding changed, not on a change to the
                // total alone.
                if ((dirtyFlags & 0x1840L) != 0) {
                    boolean noTipDisplayAmount = tipDisplayAmountText == null;
                    if ((dirtyFlags & 0x1840L) != 0) {
                        // Records the branch taken in high bits of the local copy only; these bits
                        // are never written back to mDirtyFlags.
                        dirtyFlags |= noTipDisplayAmount ? 0x40000L : 0x20000L;
                    }
                    // shown only while there is no tip amount
                    noTipVisibility = noTipDisplayAmount ? View.VISIBLE : View.GONE;
                }

                // Computed outside the 0x1840 check so that a change to the total alone (0x200)
                // still knows whether a tip exists. With a tip set, 0x10000 is added and the total
                // is read again after this block.
                hasTipDisplayAmount = tipDisplayAmountText != null;
                if ((dirtyFlags & 0x1840L) != 0) {
                    dirtyFlags |= hasTipDisplayAmount ? 0x4000L : 0x2000L;
                }
                if ((dirtyFlags & 0x1a40L) != 0) {
                    if (hasTipDisplayAmount) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }

                // A null tip amount shows mboundView2 and hides mboundView3 and mboundView4. Any
                // non-null string, even an empty one, does the opposite.
                if ((dirtyFlags & 0x1840L) != 0) {
                    tipVisibility = hasTipDisplayAmount ? View.VISIBLE : View.GONE;
                }
            }

            if ((dirtyFlags & 0x1900L) != 0) {
                ObservableField<String> tipPercentageOptionFour = null;
                if (viewModel != null) {
                    tipPercentageOptionFour = viewModel.getTipPercentageOptionFour();
                }
                updateRegistration(8, tipPercentageOptionFour);
                if (tipPercentageOptionFour != null) {
                    tipPercentageOptionFourText = tipPercentageOptionFour.get();
                }
            }

            // The total observable is kept in the outer local so the later 0x10000 block can fall
            // back to it when there is no view model.
            if ((dirtyFlags & 0x1a00L) != 0) {
                if (viewModel != null) {
                    totalDisplayAmount = viewModel.getTotalDisplayAmount();
                }
                updateRegistration(9, totalDisplayAmount);
                if (totalDisplayAmount != null) {
                    totalDisplayAmountText = totalDisplayAmount.get();
                }
            }

            if ((dirtyFlags & 0x1c00L) != 0) {
                ObservableField<String> tipPercentageOptionTwo = null;
                if (viewModel != null) {
                    tipPercentageOptionTwo = viewModel.getTipPercentageOptionTwo();
                }
                updateRegistration(10, tipPercentageOptionTwo);
                if (tipPercentageOptionTwo != null) {
                    tipPercentageOptionTwoText = tipPercentageOptionTwo.get();
                }
            }

            // With no view model the forwarder is left alone and onTipSelected stays null, so the
            // tip buttons are given a null callback.
            if ((dirtyFlags & 0x1800L) != 0 && viewModel != null) {
                // lazily created listener forwarding tip selection to the view model
                if (mViewModelOnTipSelectedKotlinJvmFunctionsFunction1 == null) {
                    mViewModelOnTipSelectedKotlinJvmFunctionsFunction1 = new Function1Impl();
                }
                // setValue returns the same instance for a non-null view model, so the buttons
                // keep one forwarder across view-model changes.
                onTipSelected = mViewModelOnTipSelectedKotlinJvmFunctionsFunction1.setValue(viewModel);
            }
        }

        // Set only when a tip amount exists; it reads and registers the total again so the confirm
        // button text is current. Example: with only bit 0x40 set, the 0x1a00 total block is
        // skipped, and this block supplies the total for the button.
        if ((dirtyFlags & 0x10000L) != 0) {
            ObservableField<String> totalDisplayAmountField = (viewModel != null) ? viewModel.getTotalDisplayAmount() : totalDisplayAmount;
            updateRegistration(9, totalDisplayAmountField);
            if (totalDisplayAmountField != null) {
                totalDisplayAmountText = totalDisplayAmountField.get();
            }
        }
        // The pay-with-tip text is applied when the tip amount, the total, the view model or the
        // whole binding changed. It is null without a tip; otherwise it is the total text.
        long payWithTipFlags = dirtyFlags & 0x1a40L;
        // tipDisplayAmount.get() != null ? totalDisplayAmount.get() : null
        String payWithTipText = (payWithTipFlags != 0 && hasTipDisplayAmount) ? totalDisplayAmountText : null;

        // Fixed setup applied only on a full rebind. It sets titles and selection ids 1 to 4 on
        // the tip buttons and a navigation bar with a visible title, a left close icon, no right
        // icon and no result button. It also attaches the confirm click listener.
        if ((dirtyFlags & 0x1000L) != 0) {
            customAmountButton.setTitleResource(buttonTitleCustom);
            customAmountButton.setButtonId(4);
            mboundView5.setTitleResource(buttonTitle10Percent);
            mboundView5.setButtonId(1);
            mboundView51.setTitleResource(buttonTitle15Percent);
            mboundView51.setButtonId(2);
            mboundView6.setTitleResource(buttonTitle20Percent);
            mboundView6.setButtonId(3);
            navigation.setTitleResId(navigationTitle);
            navigation.setIsTitleVisible(true);
            // The close icon is resolved from the root view's context each time a full rebind
            // runs.
            navigation.setNavIcon(AppCompatResources.getDrawable(getRoot().getContext(),
                    com.melvavik.payments.sdk.R.drawable.ic_nav_close));
            navigation.setIsLeftNavIconVisible(true);
            navigation.setIsRightNavIconVisible(false);
            navigation.setColorForItems(getColorFromResource(getRoot(), com.melvavik.payments.sdk.R.color.color_text));
            navigation.setIsResultButtonEnabled(false);
            navigation.setIsResultButtonVisible(false);
            tipConfirmButton.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x1900L) != 0) {
            // The custom-amount button shows the fourth percentage text, while the three
            // percentage buttons get options one to three below.
            customAmountButton.setDisplayAmount(tipPercentageOptionFourText);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            customAmountButton.setSelectedState(customTipSelected);
            mboundView5.setSelectedState(tipOptionOneSelected);
            mboundView51.setSelectedState(tipOptionTwoSelected);
            mboundView6.setSelectedState(tipOptionThreeSelected);
        }
        if ((dirtyFlags & 0x1800L) != 0) {
            // All four buttons share one forwarder, and the navigation bar takes the view model
            // itself as its delegate.
            customAmountButton.setOnSelected(onTipSelected);
            mboundView5.setOnSelected(onTipSelected);
            mboundView51.setOnSelected(onTipSelected);
            mboundView6.setOnSelected(onTipSelected);
            navigation.setDelegate(viewModel);
        }
        if ((dirtyFlags & 0x1840L) != 0) {
            mboundView2.setVisibility(noTipVisibility);
            mboundView3.setVisibility(tipVisibility);
            mboundView4.setVisibility(tipVisibility);
        }
        if ((dirtyFlags & 0x1802L) != 0) {
            // Of the three amount texts, only the before-tip amount has its text bound;
            // mboundView2 and mboundView4 change only in visibility.
            TextViewBindingAdapter.setText(this.mboundView3, beforeDisplayAmount);
        }
        if ((dirtyFlags & 0x1820L) != 0) {
            mboundView5.setDisplayAmount(tipPercentageOptionOneText);
        }
        if ((dirtyFlags & 0x1c00L) != 0) {
            mboundView51.setDisplayAmount(tipPercentageOptionTwoText);
        }
        if ((dirtyFlags & 0x1804L) != 0) {
            mboundView6.setDisplayAmount(tipPercentageOptionThreeText);
        }
        if (payWithTipFlags != 0) {
            // Formatting of the confirm button text is left to TipsViewBinding, which receives
            // null when there is no tip.
            TipsViewBinding.setPayWithTipButtonText(tipConfirmButton, payWithTipText);
        }
        if ((dirtyFlags & 0x1810L) != 0) {
            tipConfirmButton.setEnabled(isConfirmButtonEnabled);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {
            TextViewBindingAdapter.setText(totalAmount, totalDisplayAmountText);
        }
        // Included bindings run after this binding has pushed new values into them, so their views
        // show this pass at once.
        executeBindingsOn(navigation);
        executeBindingsOn(mboundView5);
        executeBindingsOn(mboundView51);
        executeBindingsOn(mboundView6);
        executeBindingsOn(customAmountButton);
    }

    /**
     * sourceId is not checked because mCallback1, source id 1, is the only click callback. The
     * view model is copied to a local, and a tap while none is set does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.melvavik.payments.sdk.presentation.tips.TipsViewModel viewModel = mViewModel;
        if (viewModel != null) {
            viewModel.onPayConfirm();
        }
    }

    // Listener Stub Implementations
    public static class Function1Impl implements Function1<Integer, Unit> {
        /**
         * The view model that tip selections are sent to, replaced by setValue on each rebind that
         * touches the view model.
         */
        private com.melvavik.payments.sdk.presentation.tips.TipsViewModel value;
        /**
         * Returns null for a null view model, so the caller gives the buttons no callback rather
         * than one with nothing to call.
         */
        public Function1Impl setValue(com.melvavik.payments.sdk.presentation.tips.TipsViewModel value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        /**
         * Passes the Integer it receives straight to onTipSelected and returns null as its Unit
         * result.
         */
        @Override
        public Unit invoke(java.lang.Integer p0){
            this.value.onTipSelected(p0);
            return null;
         }
    }
}
