/*
 * Stores nothing: the constructor takes a start and an end but keeps neither.
 */
package com.cylerix.core.models.media;

public class TimeArray {
    public TimeArray(int start, int end) {
    }
}
