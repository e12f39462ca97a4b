/*
 * Contract for objects that return a single integer value on demand.
 */
package vdeg.filter;

public interface ValueSource {
    int getValue();
}
