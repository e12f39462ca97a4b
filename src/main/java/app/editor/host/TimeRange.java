/*
 * Exposes a start and an end as long values; the units are left to implementers.
 */
package app.editor.host;

public interface TimeRange {
    long getStart();

    long getEnd();
}
