package com.velrotor.reader.base.authenticate

/**
 * The login backend's check of a user's credentials; handed in by the caller of validateUser.
 */
interface AuthenticateApi {
    suspend fun validateUser(email: String?, password: String?, subscriptionNumber: String?, voucher: String?, alternativeInput: String?): ValidateUserResponse
}

data class ValidateUserResponse(val valid: Boolean)
