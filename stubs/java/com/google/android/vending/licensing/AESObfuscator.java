// Stand-in for com.google.android.vending.licensing.AESObfuscator of the Play licensing library
// (no registry here serves it). Only the constructor the app calls; it keeps nothing, since the
// stand-in checker stores no licence response.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
