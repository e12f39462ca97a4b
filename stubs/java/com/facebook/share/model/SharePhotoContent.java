// Stand-in for the Facebook SDK share/login parts (com.facebook.android:facebook-share 11.3.0 not served; the SDK core is a stand-in too):
// photos to share.
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Unlike the real class, stores photos as bare Uris and fills a send intent itself; zero photos
 * also take ACTION_SEND_MULTIPLE.
 */
public class SharePhotoContent extends ShareContent {
    private final ArrayList<Uri> photos = new ArrayList<>();

    @Override
    public void fill(Intent intent) {
        intent.setType("image/*");
        if (hashtag != null) {
            intent.putExtra(Intent.EXTRA_TEXT, hashtag.getHashtag());
        }
        if (photos.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, photos.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
        }
    }

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo.getImageUrl());
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            content.hashtag = hashtag;
            return this;
        }

        public SharePhotoContent build() {
            return content;
        }
    }
}
