/*
 * Checks AidAuthenticateProvider's stored-token path with a recording AuthenticateApi. While the
 * client token is set in both the provider's preferences and UserPreferences, validateUser answers
 * true without calling the api; after logout both read empty and validation goes to the api.
 */
package com.velrotor.areader.authentication

import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.ui.KioskActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The provider's public calls, with an api handed in as validateUser's caller does.
 */
@RunWith(RobolectricTestRunner::class)
class AidAuthenticateProviderTest {

    /**
     * Records each call's five arguments in order and always answers false, so a true result can
     * only come from the provider itself.
     */
    private class RecordingApi : AuthenticateApi {
        val calls = mutableListOf<List<String?>>()

        override suspend fun validateUser(email: String?, password: String?, subscriptionNumber: String?, voucher: String?, alternativeInput: String?): ValidateUserResponse {
            calls += listOf(email, password, subscriptionNumber, voucher, alternativeInput)
            return ValidateUserResponse(false)
        }
    }

    @Test
    fun aStoredTokenValidatesWithoutTheApiUntilLogout() = runBlocking {
        val provider = AidAuthenticateProvider()
        val api = RecordingApi()
        provider.getPreferences().clientToken = "abc"
        UserPreferences.getInstance().clientToken = "abc"

        assertEquals(ValidateUserResponse(true), provider.validateUser(api, "e", "p", "s", "v", "alt"))
        assertEquals(emptyList<List<String?>>(), api.calls)
        // The alternative input is form-encoded, a b&c becoming a+b%26c, and the stored token
        // follows it, with the main customer last.
        assertEquals("user_id=${User.getId()}&alternative_input=a+b%26c&client_token=abc&main_customer=Velrotor",
            provider.getAuthenticationParameters("a b&c"))

        provider.logout(Robolectric.buildActivity(KioskActivity::class.java).get())
        assertEquals("", UserPreferences.getInstance().clientToken)
        assertEquals("", provider.getPreferences().clientToken)
        assertEquals(ValidateUserResponse(false), provider.validateUser(api, "e", "p", "s", "v", "alt"))
        assertEquals(listOf(listOf("e", "p", "s", "v", "alt")), api.calls)
        // With no token and a blank alternative input, only the user id parameter is left.
        assertEquals("user_id=${User.getId()}", provider.getAuthenticationParameters(" "))
    }
}
