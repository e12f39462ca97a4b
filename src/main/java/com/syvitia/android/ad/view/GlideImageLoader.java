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
        // path must be a SelfAdImage, whose URL is prefixed with the ad domain unless it is
        // already absolute. Any exception, such as a wrong path type, is caught and printed.
        try {
            Context validContext = UIUtil.getAvalidContext(context);
            if (validContext != null) {
                String url = ((SelfAdImage) path).getUrl();
                boolean absolute = url != null && url.matches("(?i)^https?://.*");
                Glide.with(validContext).load(absolute ? url : Contrl.getAdDomain(validContext) + url).into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
