/*
 * Exposes a stored client token as a read/write property on the Preferences base class; instances
 * are built only through create(), using the shared application context.
 */
package com.velrotor.areader.authentication

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.Preferences

class AIDPreferences private constructor(context: Context) : Preferences(context, "") {

    var clientToken: String? by preference("client_token", "")

    companion object {

        fun create(): AIDPreferences {
            return AIDPreferences(ContextHolder.getInstance().getContext())
        }
    }
}
