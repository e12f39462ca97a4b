/*
 * Immutable record of a layer's id, name and timeline span, with toString listing all four fields.
 */
package vdeg.aetp;

public class LayerTimeline {
    private final int id;
    private final String name;
    private final long timelineFrom;
    private final long timelineTo;

    /**
     * Values are stored as given; nothing checks that timelineFrom is not after timelineTo.
     */
    public LayerTimeline(int id, String name, long timelineFrom, long timelineTo) {
        this.id = id;
        this.name = name;
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getTimelineFrom() {
        return timelineFrom;
    }

    public long getTimelineTo() {
        return timelineTo;
    }

    @Override
    public String toString() {
        return "LayerTimeline{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", timelineFrom=" + timelineFrom +
                ", timelineTo=" + timelineTo +
                '}';
    }
}
