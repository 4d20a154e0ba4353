// Stand-in for com.google.android.vending.licensing.ServerManagedPolicy of the Play licensing
// library (no registry here serves it). Only the constructor the app calls.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
