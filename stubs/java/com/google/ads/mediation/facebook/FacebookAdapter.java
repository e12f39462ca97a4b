// Stand-in for the AdMob mediation adapter for Audience Network (com.google.ads.mediation:facebook,
// not served; ads have no fill here): names the adapter that extras are meant for.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
