package app.editor.media;

/**
 * The recorder's events. The audio panel tells it when a recording stops, beside the analytics
 * reports of that moment; nothing in the program listens to it yet.
 */
public final class RecordEvents {
    public static void onRecordStopped() {
    }
}
