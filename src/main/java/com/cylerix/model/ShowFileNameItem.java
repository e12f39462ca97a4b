package com.cylerix.model;

/**
 * A file or folder found by the music scan: its icon, name, path and whether it is selected.
 */
public class ShowFileNameItem {
    private int imageRes;
    private String mfileName;
    private String mfilePath;
    private boolean isSelectFile;

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getMfileName() {
        return mfileName;
    }

    public void setMfileName(String mfileName) {
        this.mfileName = mfileName;
    }

    public String getMfilePath() {
        return mfilePath;
    }

    public void setMfilePath(String mfilePath) {
        this.mfilePath = mfilePath;
    }

    public boolean isSelectFile() {
        return isSelectFile;
    }

    public void setIsSelectFile(boolean selectFile) {
        isSelectFile = selectFile;
    }
}
