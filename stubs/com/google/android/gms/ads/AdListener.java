// Plain stand-in for the ad service's AdListener: no ad ever loads, so no event is ever sent.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
