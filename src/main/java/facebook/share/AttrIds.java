package facebook.share;

import com.cylerix.android.videoeditor.R;

/**
 * The share sheet's animations. aapt v1 gives attributes the type id that anims had (0x7f01), so
 * these cannot keep their literal ids and name the resources instead.
 */
public final class AttrIds {
    public static final int primaryAttr = R.anim.share_fade_in;
    public static final int secondaryAttr = R.anim.share_fade_out;
    public static final int tertiaryAttr = R.anim.share_slide_in;
}
