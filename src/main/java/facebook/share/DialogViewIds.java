package facebook.share;

import com.cylerix.android.videoeditor.R;

/**
 * Views of the message dialog's content.
 */
public final class DialogViewIds {
    public static final int textMessage = R.id.message;
}
