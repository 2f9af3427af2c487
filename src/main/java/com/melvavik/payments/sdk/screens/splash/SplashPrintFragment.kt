/*
 * Shows the splash layout at the start of the print flow, then routes the user by whether they are
 * authenticated. init asks the activity-scoped AuthenticationViewModel to check authentication,
 * then observes its authenticated() stream. A SUCCESS state with non-null data decides the route:
 * true validates the authentication and opens printing, false opens login. Any other status, or
 * null data, leaves the splash on screen. The binding lives only from onCreateView to
 * onDestroyView.
 */
package com.melvavik.payments.sdk.screens.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentSplashBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.router.PrintingRouter
import com.melvavik.shared.extensions.TAG
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import timber.log.Timber

class SplashPrintFragment : BaseFragment<PrintingRouter>() {

    override val screenName: TrackingHelper.ScreenName get() {
        return TrackingHelper.ScreenName.PRINT
    }

    /**
     * Koin's activityViewModel gives one instance scoped to the hosting activity, so other
     * fragments in that activity share this state.
     */
    private val authenticationViewModel: AuthenticationViewModel by activityViewModel()


    private var dataBinding: FragmentSplashBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_splash, container, false) as FragmentSplashBinding
        dataBinding?.apply {
            // Gives the binding the view's lifecycle, so LiveData-backed expressions in the layout
            // update only while the view exists.
            lifecycleOwner = viewLifecycleOwner
        }
        return dataBinding?.root
    }

    override fun init() {
        // The observer is registered against viewLifecycleOwner, so init must run after the view
        // has been created.
        authenticationViewModel.isAuthenticated()
        addAuthenticationObserver()
    }

    private fun addAuthenticationObserver() {
        authenticationViewModel
            .authenticated()
            .observe(viewLifecycleOwner) { state ->
                when (state?.status) {
                    ViewState.Status.SUCCESS -> {
                        val isAuth = state.data
                        // A successful state with null data falls through with no navigation.
                        if (isAuth != null) {
                            Timber.tag(TAG()).d("Step 1 Result: isAuthenticated $isAuth -> Yes: [Check Bluetooth Enabled] | No: [Show Login]")
                            // Authenticated users go straight to printing, others must log in first
                            if (isAuth) {
                                // validateAuthentication is called only on the true branch, before
                                // the navigation call.
                                authenticationViewModel.validateAuthentication()
                                router.showPrint()
                            } else {
                                 router.showLogin()
                            }
                        }
                    }
                    else -> {}
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the fragment does not hold views after they are destroyed, for
        // example while it sits on the back stack.
        dataBinding = null
    }

}
