package com.cylerix.model;

import com.cylerix.core.dao.model.RecordDBInfo;

/**
 * A saved recording of the recorder: its database id, title, script text and audio file, with
 * the rest of its stored row (text size, wave data, times).
 */
public class RecordInfo {
    public long id;
    public String title;
    public String content;
    public String path;
    private final RecordDBInfo row;

    public RecordInfo(RecordDBInfo row) {
        this.row = row;
        id = row.getIndex() == null ? 0 : row.getIndex();
        title = row.getTitle();
        content = row.getContent();
        path = row.getPath();
    }

    /**
     * The stored row with this record's current values.
     */
    public RecordDBInfo recordInfoToDb() {
        return new RecordDBInfo(id, title, content, path, row.getTextSize(), row.getWaveData(),
                row.getCreateTime(), row.getUpdateTime());
    }
}
