/*
 * Each constant copies a compiled R.string id, fixed at build time. Callers pass it to resource
 * lookups; the constant does not hold the text itself.
 */
package app.draft;

import com.cylerix.android.videoeditor.R;

/**
 * Texts DraftTransfer shows and names converted drafts with.
 */
public final class StringIds {
    public static final int TRANSFER_LOADING = R.string.alvaza_transfer_loading;
    public static final int VIDEO_DRAFT_NAME = R.string.alvaza_video_draft_name;
    public static final int TEMPLATE_DRAFT_NAME = R.string.alvaza_template_draft_name;
    public static final int BATCH_DRAFT_NAME = R.string.alvaza_batch_draft_name;
}
