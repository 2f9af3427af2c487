/*
 * Drives sign-in for the payments screens by publishing loading, success and error states for one
 * observable authentication flag. Email and mobile sign-in share one path: fetch the app secret,
 * call the matching use case on the IO dispatcher, then pass the result to handleAuthResult, which
 * decides the final state. Every state change goes through the same LiveData, so the last value
 * posted is what observers see. The Ono use case runs only once a user counts as authenticated,
 * either on validation or after a sign-in that returns both a token and a merchant id.
 */
package com.melvavik.payments.sdk.presentation.auth

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.payments.sdk.screens.error.data.ApiErrorType
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.shared.data.api.auth.Auth
import com.melvavik.shared.data.api.auth.EmailAuthRequest
import com.melvavik.shared.data.api.auth.MobileAuthRequest
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.domain.auth.AuthWithEmailUseCase
import com.melvavik.shared.domain.auth.AuthWithMobileUseCase
import com.melvavik.shared.domain.auth.IsAuthenticatedUseCase
import com.melvavik.shared.domain.core.AuthenticateOnoSDKUseCase
import com.melvavik.shared.domain.core.GetAppSecretUseCase
import com.melvavik.shared.domain.core.LogoutUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AuthenticationViewModel(
    private val getAppSecretUseCase: GetAppSecretUseCase,
    private val authWithEmailUseCase: AuthWithEmailUseCase,
    private val authWithMobileUseCase: AuthWithMobileUseCase,
    private val isAuthenticatedUseCase: IsAuthenticatedUseCase,
    private val authenticateOnoSDKUseCase: AuthenticateOnoSDKUseCase,
    private val logoutUseCase: LogoutUseCase
) : BaseViewModel(), LifecycleObserver {

    /**
     * The single state channel written by isAuthenticated, both sign-in methods and
     * handleAuthResult. It uses postValue throughout, so it can be written from IO-dispatcher
     * code.
     */
    private val authenticated: MutableLiveData<ViewState<Boolean>> = MutableLiveData()
    fun authenticated(): LiveData<ViewState<Boolean>> = authenticated

    /**
     * Posts LOADING, then always SUCCESS carrying the use case's data. That data may be null, and
     * this method never posts ERROR.
     */
    fun isAuthenticated() {
        viewModelScope.launch {
            authenticated.postValue(ViewState(ViewState.Status.LOADING))
            authenticated.postValue(ViewState(ViewState.Status.SUCCESS, isAuthenticatedUseCase.executeNow(
                Unit
            ).data))
        }
    }

    /**
     * Treats a null result as false. It calls the Ono use case only when the user is already
     * authenticated, ignores that call's result and posts no state.
     */
    fun validateAuthentication() {
        viewModelScope.launch {
            val isAuth = isAuthenticatedUseCase.executeNow(Unit).data ?: false
            if (isAuth) {
                //Ono
                authenticateOnoSDKUseCase.executeNow(Unit)
            }
        }
    }

    /**
     * Runs the logout use case without posting any state, so observers of authenticated are not
     * told about it.
     */
    fun logout() {
        viewModelScope.launch {
            logoutUseCase.executeNow(Unit)
        }
    }

    /**
     * Any exception thrown inside the IO block is caught below, including a missing secret or a
     * failing use case call, and becomes an ERROR state.
     */
    fun authenticateWithEmail(email: String, password: String) {
        viewModelScope.launch {
            authenticated.postValue(ViewState(ViewState.Status.LOADING))
            try {
                // The app secret is fetched first. If it is null, no request is sent and an
                // ERROR state is posted.
                withContext(Dispatchers.IO) {
                    val appSecret = getAppSecretUseCase.executeNow(Unit).data
                    appSecret?.let {
                        val request = EmailAuthRequest(email, password, appSecret)
                        handleAuthResult(authWithEmailUseCase.executeNow(request))
                    } ?: throw IllegalStateException("App secret is not available")
                }
            } catch (e: Exception) {
                // The exception message becomes the error text shown. For the missing-secret case
                // that text is "App secret is not available".
                val error = ErrorBinding()
                error.type = ErrorType.ApiError(ApiErrorType.API_ERROR)
                error.error = e.message
                authenticated.postValue(ViewState(ViewState.Status.ERROR, data = null, error = error))
            }
        }
    }

    /**
     * Follows the email path step for step, except that it builds a MobileAuthRequest.
     */
    fun authenticateWithMobileNumber(mobileNumber: String, password: String) {
        viewModelScope.launch {
            authenticated.postValue(ViewState(ViewState.Status.LOADING))
            try {
                withContext(Dispatchers.IO) {
                    val appSecret = getAppSecretUseCase.executeNow(Unit).data
                    appSecret?.let {
                        val request = MobileAuthRequest(mobileNumber, password, appSecret)
                        handleAuthResult(authWithMobileUseCase.executeNow(request))
                    } ?: throw IllegalStateException("App secret is not available")
                }
            } catch (e: Exception) {
                val error = ErrorBinding()
                error.type = ErrorType.ApiError(ApiErrorType.API_ERROR)
                error.error = e.message
                authenticated.postValue(ViewState(ViewState.Status.ERROR, data = null, error = error))
            }
        }
    }

    /**
     * Called on the IO dispatcher from the sign-in methods. A null payload is reported as an API
     * error. Otherwise the token and merchant id fields decide the outcome.
     */
    private fun handleAuthResult(authResult: DataResult<Auth>) {
        if (authResult.data == null) {
            val error = ErrorBinding()
            error.type = ErrorType.ApiError(ApiErrorType.API_ERROR)
            // Takes the error text from the result's status, read as StatusResult.ApiError.
            error.error = (authResult.result as StatusResult.ApiError).error
            authenticated.postValue(ViewState(ViewState.Status.ERROR, data = null, error = error))
        } else {
            // Runs as a separate coroutine in viewModelScope, so its state is posted after the
            // caller's withContext block has already returned.
            viewModelScope.launch {
                with(authResult.data) {
                    val token = this?.apiToken
                    val onoMerchantId = this?.onoMerchantId
                    // Blank counts as missing. For example, token "abc" with onoMerchantId ""
                    // falls to the second branch, and an empty token falls to the last branch
                    // whatever the merchant id is.
                    when {
                        !token.isNullOrBlank() && !onoMerchantId.isNullOrBlank() -> {
                            // The Ono use case runs before SUCCESS is posted. SUCCESS with true
                            // follows whatever that use case returns.
                            withContext(Dispatchers.IO) {
                                //Ono
                                authenticateOnoSDKUseCase.executeNow(Unit)
                                //result
                                authenticated.postValue(ViewState(ViewState.Status.SUCCESS, data = true))
                            }
                        }
                        // A valid token without a merchant id is still reported as an error, using
                        // a fixed message.
                        !token.isNullOrBlank() -> {
                            val error = ErrorBinding()
                            error.type = ErrorType.ApiError(ApiErrorType.API_ERROR)
                            error.error =
                                "No card machine assigned to business, please contact Yoco support."
                            authenticated.postValue(
                                ViewState(
                                    ViewState.Status.ERROR,
                                    data = null,
                                    error = error
                                )
                            )
                        }
                        else -> {
                            // No message is set here, so the error carries only its type.
                            val error = ErrorBinding()
                            error.type = ErrorType.ApiError(ApiErrorType.API_ERROR)
                            authenticated.postValue(ViewState(ViewState.Status.ERROR, data = null, error = error))
                        }
                    }
                }
            }
        }
    }
}
