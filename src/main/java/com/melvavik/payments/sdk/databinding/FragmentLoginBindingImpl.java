/*
 * Keeps the log-in inputs, log-in button and progress bar in step with the view model's
 * authenticated LiveData. setViewModel and changes to that LiveData set dirty bits, and
 * requestRebind then leads to executeBindings. That pass registers the LiveData as local field 0,
 * reads the current ViewState status and turns loading into disabled inputs and a shown progress
 * bar. Three bits are used: 0x1 for a LiveData change, 0x2 for a new view model and 0x4 for a full
 * invalidation, and each of them leads to the same full update.
 */
package com.melvavik.payments.sdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.melvavik.payments.sdk.BR;
import com.melvavik.payments.sdk.R;
import com.melvavik.payments.sdk.common.binding.ViewBinding;
import com.melvavik.payments.sdk.presentation.ViewState;
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel;

/**
 * Binds layout/fragment_login: while the authentication state is loading, the inputs and the log-in
 * button are disabled and the progress bar shows.
 */
public class FragmentLoginBindingImpl extends FragmentLoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 4 are bound by tag (input, password, log-in button, progress bar); the error
        // and the title are found by id.
        sViewsWithIds = new SparseIntArray();
        // Indexes 5 and 6 must match the casts for error and title in the constructor.
        sViewsWithIds.put(R.id.error, 5);
        sViewsWithIds.put(R.id.title, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root at 0, four tagged views at 1 to 4, and the two ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * Input (1), password (2), log-in button (3) and progress bar (4) come from their tags, error
     * (5) and title (6) from their ids.
     */
    private FragmentLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot: the view model's authenticated LiveData.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.TextView) bindings[6]
            );
        // The tags used to find the four bound views and the root are cleared once they have been
        // mapped.
        this.input.setTag(null);
        this.loginButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.passwordInput.setTag(null);
        this.progressBar.setTag(null);
        // Stores this binding on the root for later bind calls on the same view.
        setRootTag(root);
        // Schedules the first pass. If no view model is set before it runs, the status is null, so
        // the inputs are enabled and the progress bar gets false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit; assigning it replaces the all-ones start
                // value, so only defined bits remain.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, from any source, means executeBindings has not yet caught up.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false and leaves the binding as it was; a value that is not an
        // AuthenticationViewModel fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((AuthenticationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable AuthenticationViewModel ViewModel) {
        // Stored before the dirty bit is set, so the next executeBindings reads this model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // OR keeps any bits already pending, such as one from a LiveData change.
            mDirtyFlags |= 0x2L;
        }
        // Tells listeners on this binding's viewModel property that it changed.
        notifyPropertyChanged(BR.viewModel);
        // Without this, the new model's state would show only after some other change caused a
        // pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the authenticated LiveData, is registered; any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAuthenticated((LiveData<ViewState<Boolean>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAuthenticated(LiveData<ViewState<Boolean>> ViewModelAuthenticated, int fieldId) {
        // LiveData changes arrive with BR._all. Returning true tells the base class to schedule a
        // rebind, and the 0x1 bit makes the next pass reread the value.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Other field ids are not tracked, so they cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock means a change that arrives during the
            // pass sets fresh bits and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<ViewState<Boolean>> viewModelAuthenticated = null;
        AuthenticationViewModel viewModel = mViewModel;
        ViewState<Boolean> viewModelAuthenticatedGetValue = null;
        ViewState.Status viewModelAuthenticatedGetValueStatus = null;
        boolean viewModelAuthenticatedLoading = false;
        boolean viewModelAuthenticatedNotLoading = false;

        // 0x7 covers all three bits, so a new model, a LiveData change or a full invalidation all
        // lead to the same reread.
        if ((dirtyFlags & 0x7L) != 0) {
                // With no view model the LiveData stays null.
                if (viewModel != null) {
                    // read viewModel.authenticated
                    viewModelAuthenticated = viewModel.authenticated();
                }
                // Runs with null too, so the observer on a previous view model's LiveData goes.
                updateLiveDataRegistration(0, viewModelAuthenticated);

                // A LiveData with no value yet gives a null state.
                if (viewModelAuthenticated != null) {
                    // read viewModel.authenticated.getValue()
                    viewModelAuthenticatedGetValue = viewModelAuthenticated.getValue();
                }
                // With a null state the status stays null.
                if (viewModelAuthenticatedGetValue != null) {
                    // read viewModel.authenticated.getValue().getStatus()
                    viewModelAuthenticatedGetValueStatus = viewModelAuthenticatedGetValue.getStatus();
                }
                // read viewModel.authenticated.getValue().getStatus() == ViewState.Status.LOADING
                viewModelAuthenticatedLoading = (viewModelAuthenticatedGetValueStatus) == (ViewState.Status.LOADING);
                // Example: status LOADING gives loading true and this false, which disables the
                // inputs. A null status or any other status gives loading false, so the inputs are
                // enabled and the progress bar gets false.
                viewModelAuthenticatedNotLoading = !viewModelAuthenticatedLoading;
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            this.input.setEnabled(viewModelAuthenticatedNotLoading);
            // The log-in button follows the same flag, so it cannot be pressed while loading.
            this.loginButton.setEnabled(viewModelAuthenticatedNotLoading);
            this.passwordInput.setEnabled(viewModelAuthenticatedNotLoading);
            // The progress bar gets the loading flag itself, the opposite of what the inputs get.
            ViewBinding.setVisibility(this.progressBar, viewModelAuthenticatedLoading);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.authenticated
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
