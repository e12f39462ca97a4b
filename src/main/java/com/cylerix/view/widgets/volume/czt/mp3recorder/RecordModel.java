/*
 * Describes one recorded segment by its start and end times and its file path, and derives its
 * duration at construction.
 */
package com.cylerix.view.widgets.volume.czt.mp3recorder;

public class RecordModel {
    public float startTime = 0f;
    public float endTime = 0f;
    public float duringTime = 0f;

    public String filePath;


    public RecordModel(float startTime, float endTime, String filePath) {
        this.startTime = startTime;
        this.endTime = endTime;
        // For example, 1.5 and 4.0 give 2.5; nothing checks the order, so a reversed pair gives a
        // negative duration.
        this.duringTime = this.endTime - this.startTime;
        this.filePath = filePath;
    }

}
