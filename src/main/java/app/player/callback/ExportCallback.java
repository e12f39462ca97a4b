/*
 * Receives the stages of an export: progress with a title and value, failure with a code, detail
 * and message, cancellation, and completion with text, word timings and a time.
 */
package app.player.callback;

import app.speech.WordTiming;

import java.util.List;

public interface ExportCallback {
    void onProgressUpdate(String title, int progress);
    void onFailed(int errorCode, String detail, String message);
    void onCancelled();
    void onExportFinished(String text, String visible, int tabId, int host, List<WordTiming> words, long time);

    void onSuccess(String uri);
}
