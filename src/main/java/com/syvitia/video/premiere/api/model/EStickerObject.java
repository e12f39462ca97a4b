/*
 * Describes an image sticker placed on the video timeline: its rotation, display rectangle, start
 * and end times in milliseconds, size, and a list of frames for animation. The path constructor
 * reads only the image dimensions and seeds the frame list with the image itself at time 0. More
 * frames can be appended later. The copy constructor duplicates the lists but shares their
 * elements and the display rectangle. recycler() releases any bitmaps held by the frames.
 */
package com.syvitia.video.premiere.api.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.syvitia.video.premiere.api.model.caption.EFrameInfo;

import java.util.ArrayList;
import java.util.List;

public class EStickerObject {
    private int angle;  //旋转角度
    private RectF showRectF;   //显示区域
    private long timelineStart; //显示起始时间单位毫秒
    private long timelineEnd; //显示结束时间单位毫秒
    private int frameDuration; //展示帧动画  显示的时间
    private transient int layerId; //图层id
    private int width;  //宽
    private int height;  //高
    private List<EFrameInfo> frameList = new ArrayList<>();
    private List<EAnimationObject> animationList;

    private String path; //资源文件地址

    /**
     * Sets inJustDecodeBounds so that decodeFile reads only the image header and allocates no
     * bitmap. If the file cannot be decoded, BitmapFactory reports -1 for both outWidth and
     * outHeight.
     */
    public EStickerObject(String imgPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opt);
        width = opt.outWidth;
        height = opt.outHeight;
        frameList = new ArrayList<>();
        path = imgPath;
        // The source image becomes the first frame at time 0, so a still sticker is a frame list
        // of one entry.
        frameList.add(new EFrameInfo(0, imgPath));
    }

    /**
     * The frame and animation lists are new ArrayLists holding the same element objects. showRectF
     * is the same RectF instance, so mutating it changes both stickers. layerId is not copied and
     * starts at 0.
     */
    public EStickerObject(EStickerObject stickerObject) {
        this.angle = stickerObject.angle;
        this.showRectF = stickerObject.showRectF;
        this.timelineStart = stickerObject.timelineStart;
        this.timelineEnd = stickerObject.timelineEnd;
        this.frameDuration = stickerObject.frameDuration;
        this.width = stickerObject.width;
        this.height = stickerObject.height;
        this.frameList = stickerObject.frameList == null ? null : new ArrayList<>(stickerObject.frameList);
        this.animationList = stickerObject.animationList == null ? null : new ArrayList<>(stickerObject.animationList);

        path = stickerObject.path;
    }

    public EStickerObject copy() {
        return new EStickerObject(this);
    }

    /**
     * Returns the layer id set through setLayerId.
     */
    public int getId() {
        return layerId;
    }

    /**
     * 设置图层id
     */
    public void setLayerId(int id) {
        layerId = id;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF;
    }

    public long getTimelineStart() {
        return timelineStart;
    }

    public long getTimelineEnd() {
        return timelineEnd;
    }

   public EStickerObject setTimelineRange(long timeStart, long timeEnd) {
        this.timelineStart = timeStart;
        this.timelineEnd = timeEnd;
       return this;
   }

   /**
    * Takes seconds and stores milliseconds, truncating toward zero. For example, 1.5f and 3.25f
    * become 1500 and 3250. The long overload stores milliseconds unchanged, and neither overload
    * checks that start precedes end.
    */
   public EStickerObject setTimelineRange(float timeStart, float timeEnd) {
       this.timelineStart = (long)(timeStart * 1000);
       this.timelineEnd = (long)(timeEnd * 1000);
       return this;
   }

    public int getFrameDuration() {
        return frameDuration;
    }

    public void setFrameDuration(int frameDuration) {
        this.frameDuration = frameDuration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Recycles each frame bitmap that is still live. Copies share the same EFrameInfo elements, so
     * bitmaps reached through a copy are affected too.
     */
    public void recycler() {
        if (frameList != null) {
            for (EFrameInfo frameInfo : frameList) {
                Bitmap bitmap = frameInfo.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    public void setFrameList(List<EFrameInfo> frameList) {
        this.frameList = frameList;
    }

    public void addMediaFilePath(int frameTime, String mediaPath) {
        // The list may be null after setFrameList(null), so it is recreated before appending.
        if (frameList == null) {
            frameList = new ArrayList<>();
        }
        frameList.add(new EFrameInfo(frameTime, mediaPath));
    }

    public List<EFrameInfo> getFrameList() {
        return frameList;
    }

    public void setAnimation(int startTime, int duration, long animation) {

    }

    public List<EAnimationObject> getAnimationList() {
        return animationList;
    }

    public void setAnimationList(List<EAnimationObject> animationList) {
        this.animationList = animationList;
    }

    public EStickerObject moveToDraft(String folderPath)
    {
        return null;
    }
}
