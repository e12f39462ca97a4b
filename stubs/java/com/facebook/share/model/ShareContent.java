// Stand-in for the Facebook SDK share/login parts (com.facebook.android:facebook-share 11.3.0 not served; the SDK core is a stand-in too):
// what a share dialog shares: a hashtag plus text, a link or media (see the subclasses).
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
    ShareHashtag hashtag;

    public ShareHashtag getShareHashtag() {
        return hashtag;
    }

    /** Fills a send intent with this content. */
    public abstract void fill(Intent intent);
}
