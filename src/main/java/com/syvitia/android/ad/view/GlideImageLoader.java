package com.syvitia.android.ad.view;

import android.content.Context;
import android.widget.ImageView;

import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.SelfAdImage;
import com.youth.banner.loader.ImageLoader;

import com.bumptech.glide.Glide;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(final Context context, Object path, final ImageView imageView) {
        // path must be a SelfAdImage, whose URL is always prefixed with the ad domain. Any
        // exception, such as a wrong path type, is caught and printed.
        try {
            Context context1 = UIUtil.getAvalidContext(context);
            if (context1 != null) {
                Glide.with(context1).load(Contrl.getAdDomain(context1) + ((SelfAdImage) path).getUrl()).into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
