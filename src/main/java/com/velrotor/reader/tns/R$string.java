/*
 * Holds integer resource ids for the tracking client's two configuration strings.
 */
package com.velrotor.reader.tns;

public final class R$string {

    public static final int springSecretResId = 0x7f130340;
    public static final int springIdResId = 0x7f130341;
    
    private R$string() {}
}
