package analytics;

import com.cylerix.android.videoeditor.R;

/**
 * Resource id of the support-ticket page (TicketFeedbackActivity): its layout.
 */
public final class ResourceIdPairB {
    public static final int firstResId = R.layout.ticket_feedback;
}
