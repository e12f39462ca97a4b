/*
 * A splash variant of the self-served ad that, on close, removes itself from its parent container,
 * hides that container and finishes the host activity, using the parent and activity fields of
 * AdSelfSplashView.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;

import java.util.UUID;

public class AdSelfSplash extends AdSelfSplashView {
    public AdSelfSplash(Context context, SelfAdInfo selfAdInfo, UUID uuid, IGoogleAdmob iGoogleAdmob) {
        super(context, selfAdInfo, uuid, iGoogleAdmob);
    }
    public AdSelfSplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdSelfSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClose() {
        // Each step is null-checked, so a splash that was never attached to a container or
        // activity closes with no effect.
        ViewGroup parent = this.parent;
        if (null != parent) {
            parent.removeView(this);
            parent.setVisibility(View.GONE);
        }
        Activity activity = this.activity;
        if (null != activity)
            activity.finish();
    }
}
