/*
 * Stores begin and end times and derives the duration as end minus begin, e.g. 200 to 1200 gives
 * 1000.
 */
package com.syvitia.video.premiere.api.model.caption;

/**
 * 图片动画时间轴信息
 */
public class ETimeArray {

    private int begin;
    private int end;

    public ETimeArray(int begin,int end) {
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    /** 持续时间 */
    public int getDuration() {
        return end - begin;
    }

    public int getEnd() {
        return end;
    }
}
