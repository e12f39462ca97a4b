package app.download.model;

/**
 * The event a download posts on EventBus about its progress or end.
 */
public class TaskConfig {
    public final Class<?> source;
    public String tag;
    public long length;
    public String filePath;

    public TaskConfig(Class<?> source) {
        this.source = source;
    }
}
