// Stand-in for com.google.android.vending.licensing.Obfuscator of the Play licensing library (no
// registry here serves it). The app only passes one to ServerManagedPolicy.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
