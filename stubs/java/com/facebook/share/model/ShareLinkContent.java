// Stand-in for the Facebook SDK share/login parts (com.facebook.android:facebook-share 11.3.0 not served; the SDK core is a stand-in too):
// a link to share.
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private Uri contentUrl;

    public Uri getContentUrl() {
        return contentUrl;
    }

    @Override
    public void fill(Intent intent) {
        intent.setType("text/plain");
        String tag = hashtag == null ? "" : hashtag.getHashtag() + " ";
        intent.putExtra(Intent.EXTRA_TEXT, tag + contentUrl);
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            content.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
