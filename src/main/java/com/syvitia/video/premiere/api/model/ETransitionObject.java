/*
 * Describes a transition placed around a point on the timeline. It is either a built-in type, or a
 * custom resource path with a null type. The center point and the allowed maximum length come
 * either from the neighbouring media objects or from an explicit position. setDuration then fixes
 * the length and derives the start and end so that they sit symmetrically around the center. For
 * video neighbours, the file path and the trim boundary nearest the cut are also recorded.
 */
package com.syvitia.video.premiere.api.model;

import com.syvitia.video.premiere.api.model.type.EMediaType;
import com.syvitia.video.premiere.api.model.type.ETransitionType;

public class ETransitionObject {
    private long timelineFrom;

    private long timelineTo;

    private long duration;

    private transient int id;
    /**
     * Upper bound for setDuration. It is 10000 ms without neighbours, otherwise the shorter
     * neighbour duration.
     */
    private long maxDuration;

    private final ETransitionType type;

    private final String resourcePath;

    /** 中心点 */
    private long centerPosition;

    private String media1Path;
    private long media1EndTime;
    private String media2Path;
    private long media2StartTime;

    /**
     * The 500 passed here is used as the center only when both media are null. Otherwise the
     * center comes from the media timeline.
     */
    public ETransitionObject(ETransitionType type,  EMediaObject media1, EMediaObject media2) { //内置转场
        this.resourcePath = null;
        this.type = type;
        initialize(media1, media2, 500);
    }

    public ETransitionObject(String resourcePath,  EMediaObject media1, EMediaObject media2) { //自定义转场
        this.resourcePath = resourcePath;
        this.type = null;
        initialize(media1, media2, 500);
    }

    public ETransitionObject(ETransitionType type, long centerPosition) {//内置转场
        this.resourcePath = null;
        this.type = type;
        initialize(null, null, centerPosition);
    }

    public ETransitionObject(String resourcePath, long centerPosition) { //自定义转场
        this.resourcePath = resourcePath;
        this.type = null;
        initialize(null, null, centerPosition);
    }

    private void initialize(EMediaObject media1, EMediaObject media2, long centerPosition) {
        if (media1 != null) {
            // The path is recorded only for video media. Other media types leave it null.
            media1Path = media1.getMediaType() == EMediaType.MEDIA_VIDEO_TYPE ? media1.getMediaPath() : null;
            // The end of the used part of the first source, as trim start plus duration.
            media1EndTime = media1.getStartTime() + media1.getDuration();
        }
        if (media2 != null) {
            media2Path = media2.getMediaType() == EMediaType.MEDIA_VIDEO_TYPE ? media2.getMediaPath() : null;
            media2StartTime = media2.getStartTime();
        }
        // The first media's timeline end takes precedence. The second media's timeline start is
        // used only when media1 is null.
        if (media1 != null) {
            centerPosition = media1.getTimelineTo();
        } else if (media2 != null) {
            centerPosition = media2.getTimelineFrom();
        }
        this.centerPosition = centerPosition;

        maxDuration = 10*1000;
        if (media1 != null && media2 != null) { //不能超过前后两个视频的时长
            maxDuration = Math.min(media1.getDuration(), media2.getDuration());
        } else if (media1 != null){
            maxDuration = media1.getDuration();
        } else if (media2 != null){
            maxDuration = media2.getDuration();
        }
        // Must run last, because it reads centerPosition and maxDuration. Every transition starts
        // at 1000 ms, capped by maxDuration.
        setDuration(1000);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ETransitionType getType() {
        return type;
    }


    /**
     * 获取自定义转场路径
     */
    public final String getResourcePath() {
        return this.resourcePath;
    }

    public final long getCenterPosition() {
        return centerPosition;
    }

   /**
    * Raises the value to at least 100, then caps it at maxDuration, so a maxDuration below 100
    * still wins. Halves use integer division. For example, a center of 5000 with a duration of
    * 1000 gives 4500 to 5500, and a duration of 1001 gives the same range.
    */
   public final void setDuration(long duration) {
        if (duration < 100) {
            duration = 100;
        }
        this.duration = Math.min(duration, maxDuration);
       this.timelineFrom = (centerPosition - (this.duration / 2));
       this.timelineTo = (centerPosition + (this.duration / 2));
   }

    /**
     * 获取转场时间长度
     *
     * @return 时长ms
     */
    public final long getDuration() {
        return this.duration;
    }

    /**
     * 获取转场的位置范围
     *
     * @return 时间轴起点
     */
    public final long getTimelineFrom() {
        return this.timelineFrom;
    }

    /**
     * 获取转场的位置范围
     *
     * @return 时间轴结束点
     */
    public final long getTimelineTo() {
        return this.timelineTo;
    }

    public final String getMedia1Path() {
        return media1Path;
    }

    public final long getMedia1EndTime() {
        return media1EndTime;
    }

    public final String getMedia2Path() {
        return media2Path;
    }

    public final long getMedia2StartTime() {
        return media2StartTime;
    }
}
