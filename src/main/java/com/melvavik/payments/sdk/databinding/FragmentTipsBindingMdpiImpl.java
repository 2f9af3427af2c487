/*
 * Binds a tips screen to a TipsViewModel using the AndroidX data binding library. The constructor
 * collects the inflated views, four included tip-button bindings and a navigation bar binding,
 * then asks for a first bind. Observables read from the view model are registered under local ids
 * 0 to 10. A change notice goes through onFieldChange to one bit of mDirtyFlags, and the next
 * executeBindings pass takes and clears those bits and updates only the views whose masks they
 * hit. Bit 0x1000 drives the one-time constant setup and bit 0x800 rereads every view-model value
 * after setViewModel. Tip taps reach the view model through a shared Function1Impl and confirm
 * taps through the click callback.
 */
package com.melvavik.payments.sdk.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.presentation.tips.TipsViewModel;
import com.melvavik.payments.sdk.screens.tips.binding.TipsViewBinding;

/**
 * Implements the click-callback Listener interface so that mCallback16 can hand taps on
 * tipConfirmButton to _internalCallbackOnClick on this binding.
 */
@SuppressWarnings({"unchecked", "PMD.UnnecessaryFinalModifier"})
public class FragmentTipsBindingMdpiImpl extends FragmentTipsBinding implements com.melvavik.payments.sdk.generated.callback.OnClickListener.Listener {

    // Static tables shared by all instances. mapBindings reads them to learn which included
    // layouts and id-found views go into which slot of the 14-entry bindings array that the
    // constructors receive.
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(14);
        // The root view (index 0) contains the navigation bar include, stored at slot 8 and later
        // cast to LayoutNavigationBarBinding.
        sIncludes.setIncludes(0, 
            new String[] {"layout_navigation_bar"},
            new int[] {8},
            new int[] {com.melvavik.payments.sdk.R.layout.layout_navigation_bar});
        // The first tip row (index 5, later tipRowOne) holds two tip-button includes at slots 9
        // and 10. These become mboundView5 and mboundView51.
        sIncludes.setIncludes(5, 
            new String[] {"layout_tip_button", "layout_tip_button"},
            new int[] {9, 10},
            new int[] {com.melvavik.payments.sdk.R.layout.layout_tip_button,
                com.melvavik.payments.sdk.R.layout.layout_tip_button});
        // The second tip row (index 6) holds slots 11 and 12. Slot 12 goes to the superclass as
        // customAmountButton and slot 11 becomes mboundView6.
        sIncludes.setIncludes(6, 
            new String[] {"layout_tip_button", "layout_tip_button"},
            new int[] {11, 12},
            new int[] {com.melvavik.payments.sdk.R.layout.layout_tip_button,
                com.melvavik.payments.sdk.R.layout.layout_tip_button});
        // Views found by resource id rather than by binding tag. total_row lands in slot 13, the
        // last index of the 14-slot array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.melvavik.payments.sdk.R.id.total_row, 13);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // Text views from slots 2 to 4. Their visibility follows whether tipDisplayAmount holds a
    // value, and mboundView3 also shows beforeDisplayAmount.
    private final androidx.appcompat.widget.AppCompatTextView mboundView2;
    private final androidx.appcompat.widget.AppCompatTextView mboundView3;
    private final androidx.appcompat.widget.AppCompatTextView mboundView4;
    // Included tip buttons: mboundView5 and mboundView51 are the first row, and mboundView6 is the
    // first button of the second row. The constant setup gives them button ids 1, 2 and 3, and
    // customAmountButton gets 4.
    private final LayoutTipButtonBinding mboundView5;
    private final LayoutTipButtonBinding mboundView51;
    private final LayoutTipButtonBinding mboundView6;
    // The one click listener, created with source id 1. It is attached to tipConfirmButton only in
    // the constant-setup pass.
    private final android.view.View.OnClickListener mCallback16;
    // listeners
    private FragmentTipsBindingMdpiImpl.Function1Impl mViewModelOnTipSelectedKotlinJvmFunctionsFunction1;

    // Inflation entry point. mapBindings walks the root view tree using the static tables and
    // returns the 14 views and bindings that the private constructor hands out by index.
    public FragmentTipsBindingMdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentTipsBindingMdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // 11 is the count of local observable ids. It matches the registration ids 0 to 10 used by
        // updateRegistration and the cases of onFieldChange. Slots 12, 8, 7, 5, 6, 1 and 13 become
        // customAmountButton, navigation, tipConfirmButton, tipRowOne, tipRowTwo, totalAmount and
        // the total_row container.
        super(bindingComponent, root, 11
            , (com.melvavik.payments.sdk.databinding.LayoutTipButtonBinding) bindings[12]
            , (com.melvavik.payments.sdk.databinding.LayoutNavigationBarBinding) bindings[8]
            , (AppCompatButton) bindings[7]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[13]
            );
        // Registers customAmountButton as a contained child of this binding. The same is done
        // below for the other three tip buttons and for navigation.
        setContainedBinding(this.customAmountButton);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tag removes the marker that mapBindings used to find this view. Each bound
        // view below gets the same treatment.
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
        // Stores this binding on the root view so the root can later be mapped back to it.
        setRootTag(root);
        // listeners
        mCallback16 = new com.melvavik.payments.sdk.generated.callback.OnClickListener(this, 1);
        // Last step of construction: sets the constant-setup bit and schedules the first
        // executeBindings. Until that pass runs, no view shows view-model data.
        invalidateAll();
    }

    // Assigns bit 0x1000 rather than OR-ing it in. Every mask in executeBindings except the
    // 0x10000 branch check contains 0x1000, so this one bit makes the next pass redo the constant
    // setup and reread all view-model values. The five included bindings are invalidated as well
    // before the rebind is requested.
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
        }
        navigation.invalidateAll();
        mboundView5.invalidateAll();
        mboundView51.invalidateAll();
        mboundView6.invalidateAll();
        customAmountButton.invalidateAll();
        requestRebind();
    }

    // True if this binding has any dirty bit or any of its five included bindings has pending
    // work. Only the own check runs under the lock that guards mDirtyFlags.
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

    // Only BR.viewModel is recognised. Any other id returns false and changes nothing. The value
    // is cast to TipsViewModel, so an object of another type makes the cast throw
    // ClassCastException.
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.melvavik.payments.sdk.presentation.tips.TipsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    // Keeps the new view model, which may be null, and sets bit 0x800. Every view-model mask
    // contains that bit, so the next pass rereads each observable and moves its registration to
    // the new instance. With null, reads fall back to defaults: no tip selected, null texts, a
    // disabled confirm button and a null onSelected.
    @Override
    public void setViewModel(com.melvavik.payments.sdk.presentation.tips.TipsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    // Passes the lifecycle owner to all five included bindings, so they observe with the same
    // owner as this one.
    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        navigation.setLifecycleOwner(lifecycleOwner);
        mboundView5.setLifecycleOwner(lifecycleOwner);
        mboundView51.setLifecycleOwner(lifecycleOwner);
        mboundView6.setLifecycleOwner(lifecycleOwner);
        customAmountButton.setLifecycleOwner(lifecycleOwner);
    }

    // Sends a change notice from a registered observable to its handler, using the local id given
    // in updateRegistration. For example, id 6 is tipDisplayAmount and sets bit 0x40. Returning
    // true signals that a rebind is needed, and unknown ids return false.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTipOptionSelected((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelBeforeDisplayAmount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelTipPercentageOptionThree((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeCustomAmountButton((com.melvavik.payments.sdk.databinding.LayoutTipButtonBinding) object, fieldId);
            case 4 :
                return onChangeViewModelIsConfirmButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModelTipPercentageOptionOne((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelTipDisplayAmount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeNavigation((com.melvavik.payments.sdk.databinding.LayoutNavigationBarBinding) object, fieldId);
            case 8 :
                return onChangeViewModelTipPercentageOptionFour((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewModelTotalDisplayAmount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewModelTipPercentageOptionTwo((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    // Only a whole-object notice (fieldId BR._all) marks bit 0x1. A notice with any other field id
    // is ignored and returns false. Every handler below follows this rule with its own bit from
    // the flag mapping.
    private boolean onChangeViewModelTipOptionSelected(androidx.databinding.ObservableInt ViewModelTipOptionSelected, int fieldId) {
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
    private boolean onChangeCustomAmountButton(com.melvavik.payments.sdk.databinding.LayoutTipButtonBinding CustomAmountButton, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    // Bit 0x10 reaches only the confirm button's enabled state, through mask 0x1810.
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
    // Bit 0x40 is the handler bit behind the three visibility rules and the pay button text,
    // through masks 0x1840 and 0x1a40.
    private boolean onChangeViewModelTipDisplayAmount(androidx.databinding.ObservableField<java.lang.String> ViewModelTipDisplayAmount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNavigation(com.melvavik.payments.sdk.databinding.LayoutNavigationBarBinding Navigation, int fieldId) {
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
    // Bit 0x200 refreshes totalAmount through mask 0x1a00, and also the pay button text, because
    // mask 0x1a40 includes it.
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

    // Runs on the rebind request after dirty bits are set. Each block reads its value only when a
    // bit in its mask is dirty, and each setter runs only under the same mask, so an unrelated
    // change leaves other views untouched.
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags under the lock. A notice that arrives while views are being
        // updated then sets a fresh bit for the next pass instead of being lost. Branch bits
        // 0x2000 to 0x40000 are added only to the local copy and never written back.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so the whole pass works with one view model, even if setViewModel
        // runs meanwhile.
        com.melvavik.payments.sdk.presentation.tips.TipsViewModel viewModel = mViewModel;
        boolean viewModelTipOptionSelectedOptionOne = false;
        boolean viewModelTipOptionSelectedOptionTwo = false;
        boolean viewModelTipOptionSelectedOptionThree = false;
        boolean viewModelTipOptionSelectedOptionFour = false;
        String viewModelBeforeDisplayAmountGet = null;
        String viewModelTipPercentageOptionOneGet = null;
        String viewModelTipPercentageOptionTwoGet = null;
        String viewModelTipPercentageOptionThreeGet = null;
        java.lang.String viewModelTipPercentageOptionFourGet = null;
        boolean viewModelIsConfirmButtonEnabledGet = false;
        boolean viewModelTipDisplayAmountJavaLangObjectNotNull = false;
        // 0 equals View.VISIBLE, so both visibility values mean visible unless assigned below.
        int viewModelTipDisplayAmountNullVisibility = 0;
        int viewModelTipDisplayAmountNotNullVisibility = 0;
        androidx.databinding.ObservableField<java.lang.String> viewModelTotalDisplayAmount = null;
        java.lang.String viewModelTotalDisplayAmountGet = null;
        FragmentTipsBindingMdpiImpl.Function1Impl viewModelOnTipSelected = null;
        // 0x1f77 is the union of the per-field masks below. It leaves out 0x8 and 0x80, the bits
        // of the customAmountButton and navigation bindings.
        if ((dirtyFlags & 0x1f77L) != 0) {
            // Runs on a new view model, a full invalidation or a tipOptionSelected change.
            // updateRegistration moves the listener for local id 0 to the current observable, or
            // drops it when that observable is null.
            if ((dirtyFlags & 0x1801L) != 0) {
                ObservableInt viewModelTipOptionSelected = null;
                int viewModelTipOptionSelectedGet = 0;
                if (viewModel != null) {
                    // read ViewModel.tipOptionSelected
                    viewModelTipOptionSelected = viewModel.getTipOptionSelected();
                }
                updateRegistration(0, viewModelTipOptionSelected);
                if (viewModelTipOptionSelected != null) {
                    // read ViewModel.tipOptionSelected.get()
                    viewModelTipOptionSelectedGet = viewModelTipOptionSelected.get();
                }
                // compared against the button ids given to the tip buttons
                viewModelTipOptionSelectedOptionOne = viewModelTipOptionSelectedGet == 1;
                // Exactly one flag is true when the value is 1 to 4. Any other value, including
                // the default 0 when there is no view model, leaves all four buttons unselected.
                // Example: the value 2 selects only mboundView51, whose button id is 2.
                viewModelTipOptionSelectedOptionTwo = viewModelTipOptionSelectedGet == 2;
                viewModelTipOptionSelectedOptionThree = viewModelTipOptionSelectedGet == 3;
                viewModelTipOptionSelectedOptionFour = viewModelTipOptionSelectedGet == 4;
            }
            // Supplies mboundView3's text. It stays null when the view model or its field is
            // absent.
            if ((dirtyFlags & 0x1802L) != 0) {
                ObservableField<String> viewModelBeforeDisplayAmount = null;
                if (viewModel != null) {
                    // read ViewModel.beforeDisplayAmount
                    viewModelBeforeDisplayAmount = viewModel.getBeforeDisplayAmount();
                }
                updateRegistration(1, viewModelBeforeDisplayAmount);
                if (viewModelBeforeDisplayAmount != null) {
                    // read ViewModel.beforeDisplayAmount.get()
                    viewModelBeforeDisplayAmountGet = viewModelBeforeDisplayAmount.get();
                }
            }
            if ((dirtyFlags & 0x1804L) != 0) {
                ObservableField<String> viewModelTipPercentageOptionThree = null;
                if (viewModel != null) {
                    // read ViewModel.tipPercentageOptionThree
                    viewModelTipPercentageOptionThree = viewModel.getTipPercentageOptionThree();
                }
                updateRegistration(2, viewModelTipPercentageOptionThree);
                if (viewModelTipPercentageOptionThree != null) {
                    // read ViewModel.tipPercentageOptionThree.get()
                    viewModelTipPercentageOptionThreeGet = viewModelTipPercentageOptionThree.get();
                }
            }
            // The confirm button stays disabled (false) when no view model or field is available.
            if ((dirtyFlags & 0x1810L) != 0) {
                ObservableBoolean viewModelIsConfirmButtonEnabled = null;
                if (viewModel != null) {
                    // read ViewModel.isConfirmButtonEnabled
                    viewModelIsConfirmButtonEnabled = viewModel.isConfirmButtonEnabled();
                }
                updateRegistration(4, viewModelIsConfirmButtonEnabled);
                if (viewModelIsConfirmButtonEnabled != null) {
                    // read ViewModel.isConfirmButtonEnabled.get()
                    viewModelIsConfirmButtonEnabledGet = viewModelIsConfirmButtonEnabled.get();
                }
            }
            if ((dirtyFlags & 0x1820L) != 0) {
                ObservableField<String> viewModelTipPercentageOptionOne = null;
                if (viewModel != null) {
                    // read ViewModel.tipPercentageOptionOne
                    viewModelTipPercentageOptionOne = viewModel.getTipPercentageOptionOne();
                }
                updateRegistration(5, viewModelTipPercentageOptionOne);
                if (viewModelTipPercentageOptionOne != null) {
                    // read ViewModel.tipPercentageOptionOne.get()
                    viewModelTipPercentageOptionOneGet = viewModelTipPercentageOptionOne.get();
                }
            }
            // Mask 0x1a40 covers tipDisplayAmount and also totalDisplayAmount (0x200), because the
            // pay button text below depends on both.
            if ((dirtyFlags & 0x1a40L) != 0) {
                ObservableField<String> viewModelTipDisplayAmount = null;
                String viewModelTipDisplayAmountGet = null;
                if (viewModel != null) {
                    // read ViewModel.tipDisplayAmount
                    viewModelTipDisplayAmount = viewModel.getTipDisplayAmount();
                }
                updateRegistration(6, viewModelTipDisplayAmount);
                if (viewModelTipDisplayAmount != null) {
                    // read ViewModel.tipDisplayAmount.get()
                    viewModelTipDisplayAmountGet = viewModelTipDisplayAmount.get();
                }
                // The visibility of mboundView2 is recomputed only when the tip may have changed
                // (mask 0x1840); a change to the total alone skips it. A null tip gives VISIBLE,
                // and any string, even an empty one, gives GONE.
                if ((dirtyFlags & 0x1840L) != 0) {
                    // read ViewModel.tipDisplayAmount.get() == null
                    boolean viewModelTipDisplayAmountJavaLangObjectNull = viewModelTipDisplayAmountGet == null;
                    if (viewModelTipDisplayAmountJavaLangObjectNull) {
                        // Branch bits record which side of the null test this pass took. They live
                        // only in the local copy.
                        dirtyFlags |= 0x40000L;
                    }
                    else {
                        dirtyFlags |= 0x20000L;
                    }
                    viewModelTipDisplayAmountNullVisibility = viewModelTipDisplayAmountJavaLangObjectNull ? View.VISIBLE : View.GONE;
                }
                // read ViewModel.tipDisplayAmount.get() != null
                viewModelTipDisplayAmountJavaLangObjectNotNull = viewModelTipDisplayAmountGet != null;
                if ((dirtyFlags & 0x1840L) != 0) {
                    if (viewModelTipDisplayAmountJavaLangObjectNotNull) {
                        dirtyFlags |= 0x4000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                // Bit 0x10000 marks that the pay button text will take the total, which makes the
                // block after this one reread the total.
                if ((dirtyFlags & 0x1a40L) != 0) {
                    if (viewModelTipDisplayAmountJavaLangObjectNotNull) {
                        dirtyFlags |= 0x10000L;
                    }
                    else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                // Example: with bit 0x40 set and a null tip, mboundView3 and mboundView4 get GONE;
                // with a non-null tip they get VISIBLE. When 0x1840 is clear the result is VISIBLE
                // but is not applied, since its setter block also needs 0x1840.
                viewModelTipDisplayAmountNotNullVisibility = ((dirtyFlags & 0x1840L) != 0 && !viewModelTipDisplayAmountJavaLangObjectNotNull) ? View.GONE : View.VISIBLE;
            }
            // tipPercentageOptionFour becomes the display amount of customAmountButton, the button
            // with id 4.
            if ((dirtyFlags & 0x1900L) != 0) {
                ObservableField<String> viewModelTipPercentageOptionFour = null;
                if (viewModel != null) {
                    // read ViewModel.tipPercentageOptionFour
                    viewModelTipPercentageOptionFour = viewModel.getTipPercentageOptionFour();
                }
                updateRegistration(8, viewModelTipPercentageOptionFour);
                if (viewModelTipPercentageOptionFour != null) {
                    // read ViewModel.tipPercentageOptionFour.get()
                    viewModelTipPercentageOptionFourGet = viewModelTipPercentageOptionFour.get();
                }
            }
            // viewModelTotalDisplayAmount is declared outside this block so that the reread below
            // can fall back to it when there is no view model.
            if ((dirtyFlags & 0x1a00L) != 0) {
                if (viewModel != null) {
                    // read ViewModel.totalDisplayAmount
                    viewModelTotalDisplayAmount = viewModel.getTotalDisplayAmount();
                }
                updateRegistration(9, viewModelTotalDisplayAmount);
                if (viewModelTotalDisplayAmount != null) {
                    // read ViewModel.totalDisplayAmount.get()
                    viewModelTotalDisplayAmountGet = viewModelTotalDisplayAmount.get();
                }
            }
            if ((dirtyFlags & 0x1c00L) != 0) {
                ObservableField<String> viewModelTipPercentageOptionTwo = null;
                if (viewModel != null) {
                    // read ViewModel.tipPercentageOptionTwo
                    viewModelTipPercentageOptionTwo = viewModel.getTipPercentageOptionTwo();
                }
                updateRegistration(10, viewModelTipPercentageOptionTwo);
                if (viewModelTipPercentageOptionTwo != null) {
                    // read ViewModel.tipPercentageOptionTwo.get()
                    viewModelTipPercentageOptionTwoGet = viewModelTipPercentageOptionTwo.get();
                }
            }
            // A tip listener exists only when there is a view model. The single Function1Impl is
            // created once and reused, and setValue points it at the current view model. With no
            // view model, viewModelOnTipSelected stays null and every tip button gets a null
            // onSelected.
            if ((dirtyFlags & 0x1800L) != 0 && viewModel != null) {
                // read ViewModel::onTipSelected
                if (mViewModelOnTipSelectedKotlinJvmFunctionsFunction1 == null) {
                    mViewModelOnTipSelectedKotlinJvmFunctionsFunction1 = new FragmentTipsBindingMdpiImpl.Function1Impl();
                }
                viewModelOnTipSelected = mViewModelOnTipSelectedKotlinJvmFunctionsFunction1.setValue(viewModel);
            }
        }
        // Reached when the tip is non-null, so the pay button needs the total even if the 0x1a00
        // block was skipped. Example: only tipDisplayAmount changes to a string, so the dirty bits
        // are 0x40. The total is read here, and registration 9 is refreshed.
        if ((dirtyFlags & 0x10000L) != 0) {
            ObservableField<String> totalDisplayAmount = viewModel != null ? viewModel.getTotalDisplayAmount() : viewModelTotalDisplayAmount;
            updateRegistration(9, totalDisplayAmount);
            if (totalDisplayAmount != null) {
                // read ViewModel.totalDisplayAmount.get()
                viewModelTotalDisplayAmountGet = totalDisplayAmount.get();
            }
        }
        // read ViewModel.tipDisplayAmount.get() != null ? ViewModel.totalDisplayAmount.get() : null
        String payWithTipButtonText = ((dirtyFlags & 0x1a40L) != 0 && viewModelTipDisplayAmountJavaLangObjectNotNull) ? viewModelTotalDisplayAmountGet : null;
        // Constant setup, run only after invalidateAll. Button ids 1 to 4 match the values
        // compared against tipOptionSelected, and the confirm click listener is attached here
        // once.
        if ((dirtyFlags & 0x1000L) != 0) {
            this.customAmountButton.setTitleResource(com.melvavik.payments.sdk.R.string.paymentsSdk_tips_custom);
            this.customAmountButton.setButtonId(4);
            this.mboundView5.setTitleResource(com.melvavik.payments.sdk.R.string.paymentsSdk_tips_10_percent);
            this.mboundView5.setButtonId(1);
            this.mboundView51.setTitleResource(com.melvavik.payments.sdk.R.string.paymentsSdk_tips_15_percent);
            this.mboundView51.setButtonId(2);
            this.mboundView6.setTitleResource(com.melvavik.payments.sdk.R.string.paymentsSdk_tips_20_percent);
            this.mboundView6.setButtonId(3);
            this.navigation.setTitleResId(com.melvavik.payments.sdk.R.string.paymentsSdk_tips_add_a_tip);
            this.navigation.setIsTitleVisible(true);
            // The close icon is resolved from the root view's context on each full invalidation.
            this.navigation.setNavIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), com.melvavik.payments.sdk.R.drawable.ic_nav_close));
            this.navigation.setIsLeftNavIconVisible(true);
            this.navigation.setIsRightNavIconVisible(false);
            this.navigation.setColorForItems(getColorFromResource(getRoot(), com.melvavik.payments.sdk.R.color.color_text));
            this.navigation.setIsResultButtonEnabled(false);
            this.navigation.setIsResultButtonVisible(false);

            this.tipConfirmButton.setOnClickListener(mCallback16);
        }
        if ((dirtyFlags & 0x1900L) != 0) {
            this.customAmountButton.setDisplayAmount(viewModelTipPercentageOptionFourGet);
        }
        // Pushes all four selection flags together, so exactly one button or none shows as
        // selected after each change.
        if ((dirtyFlags & 0x1801L) != 0) {
            this.customAmountButton.setSelectedState(viewModelTipOptionSelectedOptionFour);
            this.mboundView5.setSelectedState(viewModelTipOptionSelectedOptionOne);
            this.mboundView51.setSelectedState(viewModelTipOptionSelectedOptionTwo);
            this.mboundView6.setSelectedState(viewModelTipOptionSelectedOptionThree);
        }
        // The same listener instance, or null, goes to all four tip buttons, so every tip tap
        // reaches one view model.
        if ((dirtyFlags & 0x1800L) != 0) {
            this.customAmountButton.setOnSelected(viewModelOnTipSelected);
            this.mboundView5.setOnSelected(viewModelOnTipSelected);
            this.mboundView51.setOnSelected(viewModelOnTipSelected);
            this.mboundView6.setOnSelected(viewModelOnTipSelected);

            // The navigation bar's delegate is the view model itself, or null when none is set.
            this.navigation.setDelegate(viewModel);
        }
        // mboundView2 shows when there is no tip amount; mboundView3 and mboundView4 show when
        // there is one.
        if ((dirtyFlags & 0x1840L) != 0) {
            this.mboundView2.setVisibility(viewModelTipDisplayAmountNullVisibility);
            this.mboundView3.setVisibility(viewModelTipDisplayAmountNotNullVisibility);
            this.mboundView4.setVisibility(viewModelTipDisplayAmountNotNullVisibility);
        }
        if ((dirtyFlags & 0x1802L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelBeforeDisplayAmountGet);
        }
        if ((dirtyFlags & 0x1820L) != 0) {
            this.mboundView5.setDisplayAmount(viewModelTipPercentageOptionOneGet);
        }
        if ((dirtyFlags & 0x1c00L) != 0) {
            this.mboundView51.setDisplayAmount(viewModelTipPercentageOptionTwoGet);
        }
        if ((dirtyFlags & 0x1804L) != 0) {
            this.mboundView6.setDisplayAmount(viewModelTipPercentageOptionThreeGet);
        }
        if ((dirtyFlags & 0x1a40L) != 0) {
            // Receives the total or null. How the button text is built is left to
            // TipsViewBinding.setPayWithTipButtonText.
            TipsViewBinding.setPayWithTipButtonText(this.tipConfirmButton, payWithTipButtonText);
        }
        if ((dirtyFlags & 0x1810L) != 0) {
            this.tipConfirmButton.setEnabled(viewModelIsConfirmButtonEnabledGet);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.totalAmount, viewModelTotalDisplayAmountGet);
        }
        // The included bindings run their own pending updates after this pass has pushed new
        // values into them, so their views reflect this pass at once.
        executeBindingsOn(navigation);
        executeBindingsOn(mboundView5);
        executeBindingsOn(mboundView51);
        executeBindingsOn(mboundView6);
        executeBindingsOn(customAmountButton);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.melvavik.payments.sdk.presentation.tips.TipsViewModel viewModel = mViewModel;



        // sourceId is not checked, since mCallback16 is the only callback this binding creates. A
        // tap with no view model does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.onPayConfirm();
        }
    }
    // Listener Stub Implementations
    public static class Function1Impl implements kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit>{
        /**
         * The view model that invoke forwards to. Each call to setValue replaces it.
         */
        private TipsViewModel value;
        /**
         * Returns this only for a non-null view model. A caller given a listener therefore holds
         * one whose invoke has a target.
         */
        public FragmentTipsBindingMdpiImpl.Function1Impl setValue(TipsViewModel viewModel) {
            this.value = viewModel;
            return ((value) == null) ? null : this;
        }
        /**
         * Passes the Integer it receives to onTipSelected unchanged and returns null in place of
         * the Unit instance.
         */
        @Override
        public kotlin.Unit invoke(Integer p0) {
            value.onTipSelected(p0);
            return null;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ViewModel.tipOptionSelected
        flag 1 (0x2L): ViewModel.beforeDisplayAmount
        flag 2 (0x4L): ViewModel.tipPercentageOptionThree
        flag 3 (0x8L): customAmountButton
        flag 4 (0x10L): ViewModel.isConfirmButtonEnabled
        flag 5 (0x20L): ViewModel.tipPercentageOptionOne
        flag 6 (0x40L): ViewModel.tipDisplayAmount
        flag 7 (0x80L): navigation
        flag 8 (0x100L): ViewModel.tipPercentageOptionFour
        flag 9 (0x200L): ViewModel.totalDisplayAmount
        flag 10 (0x400L): ViewModel.tipPercentageOptionTwo
        flag 11 (0x800L): ViewModel
        flag 12 (0x1000L): null
        flag 13 (0x2000L): ViewModel.tipDisplayAmount.get() != null is false
        flag 14 (0x4000L): ViewModel.tipDisplayAmount.get() != null is true
        flag 15 (0x8000L): ViewModel.tipDisplayAmount.get() != null ? ViewModel.totalDisplayAmount.get() : null, false branch
        flag 16 (0x10000L): ViewModel.tipDisplayAmount.get() != null ? ViewModel.totalDisplayAmount.get() : null, true branch
        flag 17 (0x20000L): ViewModel.tipDisplayAmount.get() == null is false
        flag 18 (0x40000L): ViewModel.tipDisplayAmount.get() == null is true
    flag mapping end*/
}
