package com.syvitia.android.ad.view;

import android.content.Context;
import android.widget.ImageView;

import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.SelfAdImage;
import com.youth.banner.loader.ImageLoader;

import l.f.a.c;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(final Context context, Object path, final ImageView imageView) {
        // path must be a SelfAdImage, whose URL is always prefixed with the ad domain. Any
        // exception, such as a wrong path type, is caught and printed.
        try {
            Context context1 = UIUtil.getAvalidContext(context);
            if (context1 != null) {
                c.u(context1).w(Contrl.getAdDomain(context1) + ((SelfAdImage) path).getUrl()).B0(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
