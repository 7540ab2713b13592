/*
 * Integer view IDs used by AIDWebFragment to find its WebView and progress bar.
 */
package com.velrotor.areader.authentication;

public final class R$id {
    public static final int progressBar = 2131427996;
    public static final int webView = 2131428224;
    private R$id() {
    }
}
