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
     * A media file, optionally clipped to start..end seconds.
     */
    public static class MediaSource {
        public final String path;
        public float start;
        public float end;

        public MediaSource(String path) {
            this.path = path;
        }

        public MediaSource clip(float start, float end) {
            this.start = start;
            this.end = end;
            return this;
        }
    }
}
