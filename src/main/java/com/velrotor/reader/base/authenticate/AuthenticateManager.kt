/*
 * Empty class with no state or behaviour, only the type.
 */
package com.velrotor.reader.base.authenticate

class AuthenticateManager
