// Stand-in for the Facebook SDK share/login parts (com.facebook.android:facebook-share 11.3.0 not served; the SDK core is a stand-in too):
// a video to share.
package com.facebook.share.model;

import android.content.Intent;

public class ShareVideoContent extends ShareContent {
    private ShareVideo video;

    @Override
    public void fill(Intent intent) {
        intent.setType("video/*");
        if (hashtag != null) {
            intent.putExtra(Intent.EXTRA_TEXT, hashtag.getHashtag());
        }
        if (video != null) {
            intent.putExtra(Intent.EXTRA_STREAM, video.getLocalUrl());
        }
    }

    public static class Builder {
        private final ShareVideoContent content = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            content.video = video;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            content.hashtag = hashtag;
            return this;
        }

        public ShareVideoContent build() {
            return content;
        }
    }
}
