// Stand-in for com.google.android.ads.nativetemplates.TemplateView, the native ad templates view
// for the Google Mobile Ads SDK (no registry here serves it). Only the members the app calls. An
// empty frame that can sit in a layout; it shows nothing, since no ad ever loads.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows nothing: there is no ad to show. */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
