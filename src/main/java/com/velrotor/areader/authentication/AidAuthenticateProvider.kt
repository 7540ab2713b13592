/*
 * Extends the standard login provider so that a stored client token can stand in for credentials.
 * The login screen is the fragment built by AIDWebFragment.newInstance from a formatted URL and a
 * fallback URL. validateUser returns success at once when a non-blank token is stored, and
 * getAuthenticationParameters appends that token to the base parameters. logout runs the base
 * logout first and then clears the token, so later validation goes through the base check again.
 */
package com.velrotor.areader.authentication

import android.app.Activity
import androidx.fragment.app.Fragment
import com.velrotor.reader.Application
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.login.StandardAuthenticationProvider

class AidAuthenticateProvider : StandardAuthenticationProvider() {

    private val preferences = AIDPreferences.create()

    override fun createLoginFragment(): Fragment {
        // Build the AID URL from the app's resources
        val appResources = ContextHolder.getInstance().getAppResources()
        // The format string receives the app name as its first argument and the user id as its
        // second, in that order.
        val aidUrl = String.format(appResources.getString(`R$string`.aidUrl), appResources.getString(`R$string`.appName), User.getId())
        return AIDWebFragment.newInstance(aidUrl, appResources.getString(`R$string`.aidFallbackUrl))
    }

    override fun logout(activity: Activity) {
        super.logout(activity)
        preferences.clientToken = null
    }

    override suspend fun validateUser(authenticateApi: AuthenticateApi, email: String?, password: String?, subscriptionNumber: String?, voucher: String?, alternativeInput: String?): ValidateUserResponse {
        val clientToken = getPreferences().clientToken
        // A null, empty or whitespace-only token falls through to the base validation; when a
        // token exists, none of the given credentials are checked.
        if (!clientToken.isNullOrBlank()) {
            return ValidateUserResponse(true)
        }
        return super.validateUser(authenticateApi, email, password, subscriptionNumber, voucher, alternativeInput)
    }

    override fun getAuthenticationParameters(alternativeInput: String?): String {
        var url = super.getAuthenticationParameters(alternativeInput)
        val clientToken = preferences.clientToken

        if (!clientToken.isNullOrBlank()) {
            // Appended only when a token is present: for example, base "a=1" becomes
            // "a=1&client_token=T&main_customer=N".
            url += String.format("&client_token=%s&main_customer=%s", clientToken, Application.getInstance().getStringResource(`R$string`.appName))
        }

        return url
    }

    fun getPreferences() = preferences

}
