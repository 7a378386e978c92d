// Stand-in for the ads library's AdListener (the ads library is not served): the app overrides
// onAdLoaded and calls super, so the base does nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
