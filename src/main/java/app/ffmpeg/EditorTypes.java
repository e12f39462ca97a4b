package app.ffmpeg;

/**
 * The source and listener types that the ffmpeg tasks hand to EpEditor.
 */
public class EditorTypes {

    public interface EditorListener {
        void onSuccess();

        void onFailure();

        void onProgress(float progress);
    }

    /**
     * A media file, optionally clipped to a duration in seconds from start.
     */
    public static class MediaSource {
        public final String path;
        public float start;
        public float duration;

        public MediaSource(String path) {
            this.path = path;
        }

        public MediaSource clip(float start, float duration) {
            this.start = start;
            this.duration = duration;
            return this;
        }
    }
}
