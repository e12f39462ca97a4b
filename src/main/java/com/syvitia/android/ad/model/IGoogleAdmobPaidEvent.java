package com.syvitia.android.ad.model;

import com.google.android.gms.ads.AdValue;

/**
 * An ad slot listener that also wants the paid value of each impression.
 */
public interface IGoogleAdmobPaidEvent extends IGoogleAdmob {
    void onPaidEvent(AdValue adValue);
}
