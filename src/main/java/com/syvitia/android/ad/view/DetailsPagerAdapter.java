/*
 * Pages through the ad's media list as full-size images in a ViewPager and opens the ad's link on
 * a tap. Each page is a fresh ImageView loaded with Glide from the item's URL resolved against the
 * ad domain, which is read once when the adapter is built.
 */
package com.syvitia.android.ad.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;

import java.util.List;

import com.bumptech.glide.Glide;

public class DetailsPagerAdapter extends PagerAdapter {

    private SelfAdInfo adListItem;
    public Context context;
    private int unitid;
    public String domain;

    public DetailsPagerAdapter(SelfAdInfo adListItem, Context context, int unitid) {
        this.adListItem = adListItem;
        this.context = context;
        this.unitid = unitid;
        domain =  Contrl.getAdDomain(context);
    }

    @Override
    public int getCount() {
        // One page per media entry, whatever its type.
        return adListItem.getMedia_list().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        List<SelfAdImage> mediaList = adListItem.getMedia_list();

        if (mediaList != null && !mediaList.isEmpty()) {

            SelfAdImage selfAdImage = mediaList.get(position);

            // Only type 1 entries are loaded, added to the container and made clickable; other
            // types return an empty view that is never attached.
            if (selfAdImage.getType() == 1) {
                Context validContext = UIUtil.getAvalidContext(context);
                if (validContext != null) {
                    Glide.with(validContext).load(UIUtil.getAvalidUrl(domain, selfAdImage.getUrl())).into(imageView);
                }
                container.addView(imageView);
                imageView.setOnClickListener(v -> openAdLink(v));
            }
        }

        return imageView;
    }

    /**
     * Unlike BaseView.clickAd, this sends no click report and adds no new-task flag; the link
     * opens only if some activity resolves it.
     */
    private void openAdLink(View v) {
        Uri uri = Uri.parse(adListItem.getAnd_url());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page's view; for pages that were never added there is nothing to remove.
        container.removeView((View) object);
    }
}
