/*
 * Exposes the no_editable_layer string resource id as one constant.
 */
package app.ui2;

import com.cylerix.android.videoeditor.R;

public final class StringRes2 {

    public static final int StringId = R.string.no_editable_layer;
}
