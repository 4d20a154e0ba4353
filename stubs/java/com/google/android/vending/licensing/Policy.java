// Stand-in for com.google.android.vending.licensing.Policy of the Play licensing library (no
// registry here serves it). Only the members the app and the stand-in checker use.
package com.google.android.vending.licensing;

public interface Policy {

    /** The server says the user has no licence. */
    int NOT_LICENSED = 0x0231;

    /** The server could not be asked; the check may be tried again. */
    int RETRY = 0x0123;
}
