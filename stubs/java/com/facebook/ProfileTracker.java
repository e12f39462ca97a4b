// Stand-in for the Facebook SDK share/login parts (com.facebook.android:facebook-share 11.3.0 not served; the SDK core is a stand-in too):
// follows the signed-in profile; with no Facebook sign-in here there is none to follow.
package com.facebook;

public class ProfileTracker {
    private boolean tracking = true;

    public void stopTracking() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }
}
