package com.melvavik.shared.domain.auth

import cloud.soltatix.server.StandInServer
import com.melvavik.shared.data.api.auth.EmailAuthRequest
import com.melvavik.shared.data.extensions.SERVER_URL_PROPERTY
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.di.networkModule
import com.melvavik.shared.di.preferencesModule
import com.melvavik.shared.di.repositoriesModule
import com.melvavik.shared.di.useCaseModule
import com.melvavik.shared.prefs.PreferenceStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthWithEmailUseCaseTest {
    private val server = StandInServer().start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
        System.clearProperty(SERVER_URL_PROPERTY)
    }

    @Test
    fun emailLoginStoresTheSessionAndAWrongPasswordGivesTheServersMessage() {
        val user = server.addUser("ann@shop.test", "open sesame", "Ann")
        System.setProperty(SERVER_URL_PROPERTY, server.url)
        val koin = startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(useCaseModule, repositoriesModule, preferencesModule, networkModule)
        }.koin
        val prefs = koin.get<PreferenceStorage>()
        val login = koin.get<AuthWithEmailUseCase>()

        // The refused attempt comes first, so the empty apiToken checked next shows that a failed
        // login leaves the preferences untouched.
        val refused = login.executeNow(EmailAuthRequest("ann@shop.test", "guess", "app secret"))
        assertEquals(StatusResult.ServerError(401, "Incorrect email, mobile number or password"), refused.result)
        assertEquals("", prefs.apiToken)

        val auth = login.executeNow(EmailAuthRequest("ann@shop.test", "open sesame", "app secret")).data!!
        assertTrue(auth.apiToken!!.isNotBlank())
        assertEquals(auth.apiToken, prefs.apiToken)
        // The stored merchant id must match the one the server gave the user in addUser.
        assertEquals(user.merchantId, prefs.onoMerchantId)
    }
}
