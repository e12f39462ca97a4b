/*
 * Holds a caller-chosen time window together with the real start, end, duration and file path
 * taken from a RecordModel; copy() makes a new instance carrying every field.
 */
package com.cylerix.view.widgets.volume.czt.mp3recorder;

public class RecordMegerModel {
    public float startTime = 0f;
    public float endTime = 0f;
    public float duringTime = 0f;

    public float realStartTime = 0f;
    public float realEndTime = 0f;

    public String filePath;


    /**
     * The window bounds come from the arguments, while duringTime is the source recording's own
     * length and not endTime minus startTime.
     */
    public RecordMegerModel(float startTime, float endTime, RecordModel recordModel) {
        this.startTime = startTime;
        this.endTime = endTime;

        realStartTime = recordModel.startTime;
        realEndTime = recordModel.endTime;

        this.duringTime = recordModel.duringTime;
        this.filePath = recordModel.filePath;
    }

    public RecordMegerModel() {
    }

    /**
     * The new instance shares the same filePath string, which is immutable.
     */
    public RecordMegerModel copy() {
        RecordMegerModel recordMegerModel = new RecordMegerModel();
        recordMegerModel.startTime = this.startTime;
        recordMegerModel.endTime = this.endTime;
        recordMegerModel.realStartTime = this.realStartTime;
        recordMegerModel.realEndTime = this.realEndTime;
        recordMegerModel.duringTime = this.duringTime;
        recordMegerModel.filePath = this.filePath;
        return recordMegerModel;
    }
}
