/*
 * Names an effect resource and the timeline span it covers, plus an id that the transient keyword
 * keeps out of Java serialization.
 */
package com.syvitia.video.premiere.api.model;

public class EEffectObject {
    private transient int id;
    private final String resourcePath;
    private long timelineFrom;
    private long timelineTo;

    public EEffectObject(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public int getId() {
        return this.id;
    }

    public final String getResourcePath() {
        return this.resourcePath;
    }

    /**
     * Stores the span only if from >= 0 and to exceeds from + 50; for example, (0, 50) is ignored
     * and (0, 51) is stored. A rejected range keeps the old values, 0 and 0 at first, and raises
     * no error.
     */
    public final EEffectObject setTimelineRange(long from, long to) {
        if (from >= 0 && to > from + 50) {
            this.timelineFrom = from;
            this.timelineTo = to;
        }
        return this;
    }

    public final long getTimelineFrom() {
        return this.timelineFrom;
    }

    public final long getTimelineTo() {
        return this.timelineTo;
    }

    public void setId(int id) {
        this.id = id;
    }
}
