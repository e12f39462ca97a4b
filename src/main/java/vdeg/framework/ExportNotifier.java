/*
 * Static wrappers that check the listener for null and forward export start, end and error events
 * to it; an error is sent as an end event with type -4 and the caller's message.
 */
package vdeg.framework;

import com.syvitia.video.framework.api.listener.ExportListener;

/**
 * Helpers for firing {@link ExportListener} callbacks from the export
 * pipeline.
 */
public class ExportNotifier {

    private static final String TAG = ExportNotifier.class.getSimpleName();

    public static void notifyExportEnd(int type, String mMessage, ExportListener listener) {
        if (listener != null) {
            listener.onExportEnd(type, 0, mMessage);
        }
    }

    public static void notifyExportStart(ExportListener listener) {
        if (listener != null) {
            listener.onExportStart();
        }
    }

    public static void notifyExportError(String mMessage, ExportListener listener) {
        notifyExportEnd(-4, mMessage, listener);
    }
}
