package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.common.binding.ViewBinding;
import com.melvavik.payments.sdk.presentation.ViewState;
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding;
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel;
import com.melvavik.payments.sdk.screens.terminal.views.TerminalListView;

import java.util.List;

public class FragmentTerminalSearchBindingSw600dpImpl extends FragmentTerminalSearchBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the guideline is found by id (slot 5); it has no binding.
        sViewsWithIds.put(R.id.image_centre_guideline, 5);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentTerminalSearchBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: root 0, animation 1, title 2, terminal list 3, pair button 4, guideline 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentTerminalSearchBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 local fields are the watched sources, and their ids must match the onFieldChange
        // switch. 0 is the terminal list LiveData, 1 is the selected-terminal LiveData, 2 is its
        // current value.
        super(bindingComponent, root, 3
            , (Guideline) bindings[5]
            , (TextView) bindings[4]
            , (LottieAnimationView) bindings[1]
            , (TerminalListView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pairButton.setTag(null);
        this.searchAnimation.setTag(null);
        this.terminalContainer.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 4 alone. Every mask in executeBindings includes 0x10, so this refreshes all
                // views and replaces the all-ones initial value.
                mDirtyFlags = 0x10L;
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
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((TerminalViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable TerminalViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 3. A new viewModel falls under both the 0x19 and the 0x1e masks, so the list
            // and the selection are re-read and re-registered.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTerminalList((LiveData<ViewState<List<TerminalBinding>>>) object, fieldId);
            case 1 :
                return onChangeViewModelSelectedTerminal((MutableLiveData<TerminalBinding>) object, fieldId);
            case 2 :
                return onChangeViewModelSelectedTerminalGetValue((TerminalBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTerminalList(LiveData<ViewState<List<TerminalBinding>>> ViewModelTerminalList, int fieldId) {
        // Only whole-object changes (BR._all) mark the list dirty. Returning false for any other
        // field id triggers no rebind.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeViewModelSelectedTerminal(MutableLiveData<TerminalBinding> ViewModelSelectedTerminal, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    /**
     * A TerminalBinding notifying a single property is ignored here; only BR._all sets 0x4.
     */
    private boolean onChangeViewModelSelectedTerminalGetValue(TerminalBinding ViewModelSelectedTerminalGetValue, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        TerminalViewModel viewModel = mViewModel;
        boolean hasSelectedTerminal = false;
        boolean hasTerminals;
        boolean noTerminals;
        String titleText;

        // 0x1f is flags 0 to 4; with none set, no view is touched.
        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x19 = 0x1 | 0x8 | 0x10: the list changed, the viewModel changed, or a full rebind.
            if ((dirtyFlags & 0x19L) != 0) {
                LiveData<ViewState<List<TerminalBinding>>> viewModelTerminalList = null;
                if (viewModel != null) {
                    viewModelTerminalList = viewModel.getTerminalList();
                }
                // Moves the observer to the current LiveData; a null here drops the old
                // registration.
                updateLiveDataRegistration(0, viewModelTerminalList);

                ViewState<List<TerminalBinding>> viewModelTerminalListValue = null;
                if (viewModelTerminalList != null) {
                    viewModelTerminalListValue = viewModelTerminalList.getValue();
                }
                List<TerminalBinding> viewModelTerminalListValueData = null;
                if (viewModelTerminalListValue != null) {
                    viewModelTerminalListValueData = viewModelTerminalListValue.getData();
                }
                // A null LiveData, value or data list counts as size 0. The screen then shows the
                // searching state: animation and title visible, pair button and list hidden.
                int viewModelTerminalListValueDataSize = 0;
                if (viewModelTerminalListValueData != null) {
                    viewModelTerminalListValueDataSize = viewModelTerminalListValueData.size();
                }

                // The two flags are exact complements; for example, 3 terminals gives hasTerminals
                // true and noTerminals false.
                hasTerminals = viewModelTerminalListValueDataSize > 0;
                noTerminals = viewModelTerminalListValueDataSize <= 0;
                if ((dirtyFlags & 0x19L) != 0) {
                    dirtyFlags |= hasTerminals ? 0x40L : 0x20L;
                }
                titleText = title.getResources().getString(hasTerminals ? R.string.paymentsSdk_pairing_search_title : R.string.paymentsSdk_searching);
            } else {
                // Placeholders only: the visibility block below checks the same 0x19 mask, so
                // these values are never applied.
                noTerminals = false;
                hasTerminals = false;
                titleText = null;
            }

            // 0x1e = 0x2 | 0x4 | 0x8 | 0x10. A change to the list alone (0x1) leaves the selection
            // untouched.
            if ((dirtyFlags & 0x1eL) != 0) {
                MutableLiveData<TerminalBinding> viewModelSelectedTerminal = null;
                if (viewModel != null) {
                    viewModelSelectedTerminal = viewModel.getSelectedTerminal();
                }
                updateLiveDataRegistration(1, viewModelSelectedTerminal);

                TerminalBinding viewModelSelectedTerminalGetValue = null;
                if (viewModelSelectedTerminal != null) {
                    viewModelSelectedTerminalGetValue = viewModelSelectedTerminal.getValue();
                }
                // Registers the selected value itself, so its BR._all changes set 0x4. This is
                // redone each pass so the registration follows the current value.
                updateRegistration(2, viewModelSelectedTerminalGetValue);
                // The pair button is enabled only when a terminal is selected; a null selection
                // leaves it disabled.
                if (viewModelSelectedTerminalGetValue != null) {
                    hasSelectedTerminal = true;
                }
            }
        } else {
            noTerminals = false;
            hasTerminals = false;
            titleText = null;
        }

        // Same mask as the selection block above, so hasSelectedTerminal is never its unset
        // default here unless no terminal is selected.
        if ((dirtyFlags & 0x1eL) != 0) {
            this.pairButton.setEnabled(hasSelectedTerminal);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            ViewBinding.visible(this.pairButton, hasTerminals);
            ViewBinding.visible(this.searchAnimation, noTerminals);
            ViewBinding.visible(this.terminalContainer, hasTerminals);
            TextViewBindingAdapter.setText(this.title, titleText);
            ViewBinding.visible(this.title, noTerminals);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.terminalList
        flag 1 (0x2L): viewModel.selectedTerminal
        flag 2 (0x4L): viewModel.selectedTerminal.getValue()
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): rebind everything
        flag 5 (0x20L), flag 6 (0x40L): branches of the title string choice
    flag mapping end*/
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
