/*
 * Named, mutable time span with inclusive containment and overlap tests; the name-only constructor
 * leaves the span at 0..0 until setTimeline is called.
 */
package vdeg.aetp;

public class NamedTimeline {
    private final String name;
    private long timelineFrom;
    private long timelineTo;

    public NamedTimeline(String name) {
        this.name = name;
    }

    public NamedTimeline(String name, long timelineFrom, long timelineTo) {
        this.name = name;
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    public String getName() {
        return name;
    }

    /**
     * Inclusive at both ends: span 100..200 contains (120, 200) but not (90, 150).
     */
    public boolean contains(long from, long to) {
        return timelineFrom <= from && timelineTo >= to;
    }

    public long getTimelineFrom() {
        return timelineFrom;
    }

    /**
     * Touching ends count: span 100..200 overlaps both (200, 300) and (0, 100).
     */
    public boolean overlaps(long from, long to) {
        return timelineTo >= from && timelineFrom <= to;
    }

    public long getTimelineTo() {
        return timelineTo;
    }

    /**
     * No check that from is not after to; a reversed span makes contains and overlaps give false
     * for most inputs.
     */
    public void setTimeline(long from, long to) {
        this.timelineFrom = from;
        this.timelineTo = to;
    }

    @Override
    public String toString() {
        return "LayerNameTimeline{" +
                "name='" + name + '\'' +
                ", timelineFrom=" + timelineFrom +
                ", timelineTo=" + timelineTo +
                '}';
    }
}
