/*
 * Exposes the comFont36 dimension resource id as one constant.
 */
package app.ui2;

import com.cylerix.android.videoeditor.R;

public final class DimenRes {

    public static final int dimenId = R.dimen.comFont36;
}
