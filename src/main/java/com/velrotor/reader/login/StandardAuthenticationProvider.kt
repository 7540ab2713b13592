/*
 * Base for login flows. Subclasses supply the login fragment and may override logout, user
 * validation and the parameters sent to identify the user.
 */
package com.velrotor.reader.login

import android.app.Activity
import androidx.fragment.app.Fragment
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.User
import java.net.URLEncoder

/**
 * How a user logs in: the login screen, the check of the user's inputs against the api, the
 * parameters that identify the user, and the logout.
 */
abstract class StandardAuthenticationProvider {

    abstract fun createLoginFragment(): Fragment

    open fun logout(activity: Activity) {
        // A null value removes the key, so later reads return the empty default token.
        UserPreferences.getInstance().clientToken = null
        TrackingUtilities.trackLoginStateChanged()
    }

    open suspend fun validateUser(authenticateApi: AuthenticateApi, email: String?, password: String?, subscriptionNumber: String?, voucher: String?, alternativeInput: String?): ValidateUserResponse {
        // Passes every input straight to the api.
        return authenticateApi.validateUser(email, password, subscriptionNumber, voucher, alternativeInput)
    }

    open fun getAuthenticationParameters(alternativeInput: String?): String {
        // The id goes in unencoded and the input URL-encoded: id abc with input a b&c gives
        // user_id=abc&alternative_input=a+b%26c. A null or blank input adds nothing.
        var parameters = "user_id=" + User.getId()
        if (!alternativeInput.isNullOrBlank()) {
            parameters += "&alternative_input=" + URLEncoder.encode(alternativeInput, "UTF-8")
        }
        return parameters
    }
}
