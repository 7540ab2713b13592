/*
 * Integer string-resource IDs; AIDWebFragment reads aidUrl as its auth URL format and appName as
 * the app name.
 */
package com.velrotor.areader.authentication;

public final class R$string {
    public static final int aidFallbackUrl = 2131951648;
    public static final int aidUrl = 2131951647;
    public static final int appName = 2131951815;
    private R$string() {
    }
}
