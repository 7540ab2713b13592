package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import java.util.UUID

/**
 * The "user_preferences" file: the client token and the user identifier.
 */
class UserPreferences private constructor(context: Context) : Preferences(context, "user_preferences") {

    var clientToken: String? by preference("client_token", "")

    private var storedIdentifier: String? by preference("user_identifier", "")

    /**
     * A UUID, made on first use and kept.
     */
    val userIdentifier: String
        get() {
            val identifier = storedIdentifier
            if (!identifier.isNullOrEmpty()) {
                return identifier
            }
            return UUID.randomUUID().toString().also { storedIdentifier = it }
        }

    companion object {
        fun getInstance() = UserPreferences(ContextHolder.getInstance().getContext())
    }
}
