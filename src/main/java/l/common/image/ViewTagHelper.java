package l.common.image;

import android.view.View;

import com.cylerix.android.videoeditor.R;

/**
 * Keeps a caller's tag on a view under its own key, so it does not take the view's plain tag,
 * which image loading uses.
 */
public final class ViewTagHelper {
    public static Object getTag(View view) {
        return view.getTag(R.id.view_tag_helper);
    }

    public static void setTag(View view, Object tag) {
        view.setTag(R.id.view_tag_helper, tag);
    }
}
