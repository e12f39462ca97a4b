/*
 * Describes one clip on an editing timeline: a video or image path plus its trim, timeline span,
 * geometry, flip, rotation, animation, audio and transform settings. The public constructor probes
 * the file to fix the immutable size, angle and intrinsic length: video metadata comes through
 * MediaMetadataRetriever and image bounds through BitmapFactory. After that, the setters adjust
 * the mutable state. The timeline span and the clip length change together through
 * setTimelineBounds. The object moves between components as a Parcelable, so writeToParcel and the
 * parcel constructor must keep the same field order. clone builds a copy that shares the
 * rectangles, the animation list and the transform points with its source.
 */
package com.syvitia.video.premiere.api.model;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvitia.video.premiere.api.exception.EInvalidArgumentException;
import com.syvitia.video.premiere.api.model.type.EAspectRatioFitMode;
import com.syvitia.video.premiere.api.model.type.EFlipType;
import com.syvitia.video.premiere.api.model.type.EMediaType;
import com.syvitia.video.premiere.api.model.type.EMusicFilterType;
import com.syvitia.video.premiere.api.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * EMediaObject 用于构造一个视频片段对象
 */
public class EMediaObject implements Parcelable {

    /**
     * 默认音调
     */
    public static float PITCH_NORMAL = 0.5f;

    /**
     * Parcelable factory the platform uses to rebuild instances. It hands the parcel to the parcel
     * constructor, which reads fields in the order writeToParcel wrote them.
     */
    public static final Creator<EMediaObject> CREATOR = new Creator<EMediaObject>() {
        @Override
        public EMediaObject createFromParcel(Parcel in) {
            return new EMediaObject(in);
        }

        @Override
        public EMediaObject[] newArray(int size) {
            return new EMediaObject[size];
        }
    };

    /**
     * Marked transient, so Java serialization skips it. writeToParcel does not write it either.
     */
    private transient int id;
    private final EMediaType mediaType;// 素材类型
    private String mediaPath;// 素材路径
    private long startTime; // 素材开始裁剪时间
    /**
     * setTimelineBounds keeps this equal to timelineTo minus timelineFrom. For a video, the
     * constructor widens it to the full intrinsic length.
     */
    private long duration; // 素材裁剪的片段时长，默认是3秒
    private EAspectRatioFitMode aspectRatioFitMode;// 图片适应比例
    private long timelineFrom; // 素材在时间轴上的开始时间
    private long timelineTo; // 素材在时间轴上的结束时间
    /**
     * Zero for images. For videos it holds milliseconds taken from metadata or a bitrate estimate,
     * and it is positive once construction succeeds.
     */
    private final long intrinsicDuration; // 素材真实时长
    private final int originalAngle; //视频拍摄的角度 此角度属于视频元数据 不会调整视频像素使其呈现正确角度。
    /**
     * Stored pixels before originalAngle is applied; getWidth and getHeight swap them for
     * quarter-turn rotations.
     */
    private final int width; //实际像素宽度
    private final int height; //实际像素高度
    /**
     * The setters copy values into this instance instead of replacing it, so a reference returned
     * by getParentSize stays current.
     */
    private PointF parentSize = new PointF(0, 0); // 当前对象在编辑视图中的实际大小
    private RectF clipRectF = new RectF(); //需要裁剪的区域
    private RectF showRectF = new RectF(); //最终画面显示的区域数据
    private EFlipType flipType = EFlipType.FLIP_TYPE_NONE;// 素材翻转
    private int showAngle = 0;//视频显示的角度，此角度为手机选择裁剪的位置和视频元数据的角度的合并角度
    private ArrayList<EAnimationGroup> animGroupList = new ArrayList<>();
    /**
     * Defaults to true, so images do not play the default zoom until this is cleared.
     */
    private boolean clearImageDefaultAnimation = true;// 清除素材图片默认缩放动画
    private float speed; //视频播放时候的播放速度
    private int mixFactor;//混音选择的比重
    private EMusicFilterType musicFilterType; //可配置的变声效果
    private float pitch;//可配置的变声效果音调参数
    private long audioFadeIn;//音量渐入时长
    private long audioFadeOut; //音量渐出时长
    private float audioFadeInStartVolume; // 音量渐入开始值
    private float audioFadeOutEndVolume; // 音量渐出结束值
    /**
     * Amount added to the initial scale over a whole image clip by getImageScaleAnimation.
     */
    public float defaultImageScaleOffset = 0.1f;
    private float alpha = 1f; //透明度
    /**
     * Set to true by the translate, scale and angle setters.
     */
    private boolean aeTransform = false;
    private PointF translateTransform = new PointF(0f, 0f);
    private PointF scaleTransform = new PointF(1f, 1f);
    private float angleTransform = 0f;
    private String gifListPath;
    //用于判断是否画中画
    private boolean pip;

    /**
     * Delegates to the private copy constructor instead of calling super.clone.
     */
    @Override
    public EMediaObject clone() {
        return new EMediaObject(this);
    }

    /**
     * Copies field by field through the getters. The clip and show rectangles, the animation list
     * and the translate and scale points are assigned by reference, so changing one of them in
     * place changes it for both objects. parentSize gets a fresh PointF from its field
     * initializer.
     */
    private EMediaObject(EMediaObject object) {
        this.mediaType = object.getMediaType();
        this.mediaPath = object.getMediaPath();
        this.startTime = object.getStartTime();
        this.duration = object.getDuration();
        this.aspectRatioFitMode = object.getAspectRatioFitMode();
        this.timelineFrom = object.getTimelineFrom();
        this.timelineTo = object.getTimelineTo();
        this.intrinsicDuration = object.getIntrinsicDuration();
        this.originalAngle = object.getOriginalAngle();
        this.width = object.width;
        this.height = object.height;
        this.clipRectF = object.getClipRectF();
        this.showRectF = object.getShowRectF();
        this.flipType = object.getFlipType();
        this.showAngle = object.getShowAngle();
        this.animGroupList = object.getAnimGroupList();
        this.clearImageDefaultAnimation = object.isClearImageDefaultAnimation();
        this.speed = object.getSpeed();
        this.mixFactor = object.getMixFactor();
        this.musicFilterType = object.getMusicFilterType();
        this.pitch = object.getPitch();
        this.audioFadeIn = object.getAudioFadeIn();
        this.audioFadeOut = object.getAudioFadeOut();
        this.audioFadeInStartVolume = object.getAudioFadeInStartVolume();
        this.audioFadeOutEndVolume = object.getAudioFadeOutEndVolume();
        this.alpha = object.getAlpha();
        this.aeTransform = object.isAeTransform();
        this.translateTransform = object.getTranslateTransform();
        this.scaleTransform = object.getScaleTransform();
        this.angleTransform = object.getAngleTransform();
        this.pip = object.isPIP();
        this.gifListPath = object.getGifListPath();
    }

    /**
     * Construct EMediaObject.
     *
     * @param mediaType EMediaType
     * @param mediaPath String MediaPath
     * @throws EInvalidArgumentException
     */
    public EMediaObject(EMediaType mediaType, String mediaPath) throws EInvalidArgumentException {
        // Both arguments are required. An empty path is accepted and becomes a placeholder image
        // further down.
        this.mediaType = mediaType;
        if (null == mediaType) {
            throw new EInvalidArgumentException(" mediaType is null");
        }
        this.mediaPath = mediaPath;
        if (null == mediaPath) {
            throw new EInvalidArgumentException(" mediaPath is null");
        }

        // Defaults for every media type: a 3000 ms clip placed at 0 to 3000 on the timeline.
        // Images keep these values; videos overwrite them below.
        startTime = 0;
        duration = 3000;
        aspectRatioFitMode = EAspectRatioFitMode.KEEP_ASPECTRATIO;
        timelineFrom = 0L;
        timelineTo = duration;

        // This local shadows the field and holds the probed intrinsic length. The field keeps its
        // 3000 ms default until setTimelineBounds runs.
        long duration = 0;
        if (EMediaType.MEDIA_VIDEO_TYPE == mediaType) {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                // An unreadable source makes setDataSource throw IllegalArgumentException. A
                // missing metadata value makes parseInt or parseLong throw NumberFormatException,
                // which is a subclass of it. Both cases end up as the "is not a video" error
                // below.
                metadataRetriever.setDataSource(this.mediaPath);
                width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                originalAngle = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                // Fallback estimate: file bits divided by bits per second, times 1000 for
                // milliseconds. For example, an 8,000,000-byte file at 2,000,000 bps gives
                // 8,000,000 × 8 × 1000 / 2,000,000 = 32,000 ms. With a zero bitrate the length
                // stays 0, and the check after the try rejects the file.
                if (0 == duration) {
                    //某些视频无法取到MediaMetadataRetriever.METADATA_KEY_DURATION参数，按码率和文件大小估算
                    File file = new File(mediaPath);
                    String bitrateStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    long bitrate = Long.parseLong(bitrateStr);
                    long size = file.length();
                    if (bitrate > 0) {
                        duration = size * 8 * 1000 / bitrate;
                    }
                }
            } catch (IllegalArgumentException ee) {
                throw new EInvalidArgumentException(this.mediaPath + " is not a video");
            } finally {
                // Release runs whether probing succeeded or threw. An IOException from release is
                // swallowed so it cannot replace the probing result or error.
                try {
                    metadataRetriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
            // Rejects any non-positive length, including a reported 0 with no usable bitrate.
            if (duration <= 0) {
                throw new EInvalidArgumentException(this.mediaPath + " IntrinsicDuration Error");
            }
            intrinsicDuration = duration;
            // startTime is 0 here, so the clip spans from 0 to the end of the video and duration
            // becomes intrinsicDuration.
            setTimelineBounds(startTime, intrinsicDuration);
        } else {
            if (mediaPath.length() > 0) {
                // inJustDecodeBounds reads only the image header and allocates no pixels. A file
                // that cannot be decoded yields non-positive bounds and is rejected below.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(this.mediaPath, options);
                width = options.outWidth;
                height = options.outHeight;
                originalAngle = BitmapUtils.readPictureDegree(this.mediaPath);
                intrinsicDuration = 0;
                if (width <= 0 || height <= 0) {
                    throw new EInvalidArgumentException(this.mediaPath + " is not a img");
                }
            } else {
                // An empty path builds a 100×100 placeholder with no rotation and no file access.
                width = 100;
                height = 100;
                originalAngle = 0;
                intrinsicDuration = 0;
            }
        }
        // Audio defaults: speed 1, mix factor 100, the normal voice filter, default pitch and no
        // fades. The fade volumes stay at 0.
        speed = 1f;
        mixFactor = 100;
        musicFilterType = EMusicFilterType.MUSIC_FILTER_NORMAL;
        pitch = PITCH_NORMAL;
        audioFadeIn = 0;
        audioFadeOut = 0;
    }

    /**
     * 设置视频片段的时间
     *
     * @param from long from
     * @param to   long to
     */
    private void setTimelineBounds(long from, long to) {
        // The only place that sets the timeline span, and it keeps duration equal to to minus
        // from. For example, from 1000 and to 4000 give duration 3000. startTime is not touched.
        timelineFrom = from;
        timelineTo = to;
        duration = to - from;
    }

    /**
     * Ignores the request unless from is non-negative and the span is longer than 50 ms. For
     * example, (1000, 1040) is dropped and (1000, 1100) sets duration 100. It returns this either
     * way, so a caller chaining calls cannot tell that the change was refused.
     */
    public final EMediaObject setTimelineRange(long from, long to) {
        if (from >= 0 && to > (from + 50)) {
            setTimelineBounds(from, to);
        }
        return this;
    }

    // getters and setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EMediaType getMediaType() {
        return mediaType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public EMediaObject setStartTime(long startTime) {
        // Out-of-range values fall back to 0 instead of being clamped. That covers a negative
        // start and, for a video, a start at or past intrinsicDuration: a 10,000 ms video given
        // 10,000 starts at 0. Images accept any non-negative value.
        if (startTime < 0 || (EMediaType.MEDIA_VIDEO_TYPE == mediaType && startTime >= intrinsicDuration)) {
            this.startTime = 0;
        } else {
            this.startTime = startTime;
        }
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public EAspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public EMediaObject setAspectRatioFitMode(EAspectRatioFitMode aspectRatioFitMode) {
        this.aspectRatioFitMode = aspectRatioFitMode;
        return this;
    }

    public final long getTimelineFrom() {
        return timelineFrom;
    }

    public final long getTimelineTo() {
        return timelineTo;
    }

    public final long getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public final int getOriginalAngle() {
        return originalAngle;
    }

    public final int getWidth() {
        // Reports the displayed size. When originalAngle is not a multiple of 180, the stored
        // width and height swap, so a 1920×1080 video tagged 90 reports width 1080.
        if (0 == originalAngle % 180) {
            return width;
        }
        return height;
    }

    public final int getHeight() {
        if (0 == originalAngle % 180) {
            return height;
        }
        return width;
    }

    public PointF getParentSize() {
        return parentSize;
    }

    public void setParentSize(float width, float height) {
        // Copies the values into the held point rather than keeping a new object.
        if (null != this.parentSize) {
            this.parentSize.set(width, height);
        }
    }

    public void setParentSize(PointF parentSize) {
        // A null argument is ignored and the current size stays.
        if (null != this.parentSize && null != parentSize) {
            this.parentSize.set(parentSize.x, parentSize.y);
        }
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    public void setClipRectF(RectF clipRectF) {
        // Stores the caller's rectangle itself, so later in-place changes by the caller show
        // through here.
        this.clipRectF = clipRectF;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF;
    }

    public EFlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(EFlipType mirrorType) {
        this.flipType = mirrorType;
    }

    public int getShowAngle() {
        return showAngle;
    }

    public void setShowAngle(int showAngle) {
        this.showAngle = showAngle;
    }

    public ArrayList<EAnimationGroup> getAnimGroupList() {
        return animGroupList;
    }

    public void setAnimGroupList(ArrayList<EAnimationGroup> animGroupList) {
        this.animGroupList = animGroupList;
    }

    public boolean isClearImageDefaultAnimation() {
        return clearImageDefaultAnimation;
    }

    public void setClearImageDefaultAnimation(boolean clearImageDefaultAnimation) {
        this.clearImageDefaultAnimation = clearImageDefaultAnimation;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    public EMusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setMusicFilterType(EMusicFilterType musicFilterType) {
        // Passes PITCH_NORMAL, which only matters when the filter is MUSIC_FILTER_CUSTOM.
        setMusicFilterType(musicFilterType, PITCH_NORMAL);
    }

    public void setMusicFilterType(EMusicFilterType musicFilterType, float pitch) {
        // Only video clips take a voice filter; for other media the call does nothing.
        // MUSIC_FILTER_CUSTOM keeps the given pitch, and every other filter resets pitch to
        // PITCH_NORMAL.
        if (getMediaType() == EMediaType.MEDIA_VIDEO_TYPE) {
            this.musicFilterType = musicFilterType;
            if (musicFilterType == EMusicFilterType.MUSIC_FILTER_CUSTOM) {
                this.pitch = pitch;
            } else {
                this.pitch = PITCH_NORMAL;
            }
        }
    }

    public long getAudioFadeIn() {
        return audioFadeIn;
    }

    public void setAudioFadeIn(long audioFadeIn) {
        this.audioFadeIn = audioFadeIn;
    }

    public float getAudioFadeInStartVolume() {
        return audioFadeInStartVolume;
    }

    public void setAudioFadeInStartVolume(float audioFadeInStartVolume) {
        this.audioFadeInStartVolume = audioFadeInStartVolume;
    }

    public long getAudioFadeOut() {
        return audioFadeOut;
    }

    public void setAudioFadeOut(long audioFadeOut) {
        this.audioFadeOut = audioFadeOut;
    }

    public float getAudioFadeOutEndVolume() {
        return audioFadeOutEndVolume;
    }

    public void setAudioFadeOutEndVolume(float audioFadeOutEndVolume) {
        this.audioFadeOutEndVolume = audioFadeOutEndVolume;
    }

    public String getGifListPath() {
        return gifListPath;
    }

    public void setGifListPath(String gifListPath) {
        this.gifListPath = gifListPath;
    }

    /**
     * Linear zoom: initScale plus the elapsed fraction of the span times defaultImageScaleOffset.
     * For example, initScale 1, start 0, end 3000 and now 1500 give 1 + 0.5 × 0.1 = 1.05. A
     * zero-length span returns initScale and avoids dividing by zero. nowTime is not clamped, so
     * times outside the span extrapolate.
     */
    public float getImageScaleAnimation(float initScale, float nowTime, float startTime, float endTime) {
        if ((endTime - startTime) != 0) {
            return (initScale + ((nowTime - startTime) / (endTime - startTime)) * defaultImageScaleOffset);
        }
        return initScale;
    }

    public boolean isPlayImageDefaultAnimation() {
        // True only for images whose default animation has not been cleared.
        return mediaType == EMediaType.MEDIA_IMAGE_TYPE && !clearImageDefaultAnimation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isAeTransform() {
        return aeTransform;
    }

    public PointF getTranslateTransform() {
        return translateTransform;
    }

    public void setTranslateTransform(PointF translateTransform) {
        // Marks the object as carrying its own transform and keeps the caller's point by
        // reference.
        this.aeTransform = true;
        this.translateTransform = translateTransform;
    }

    public PointF getScaleTransform() {
        return scaleTransform;
    }

    public void setScaleTransform(PointF scaleTransform) {
        this.aeTransform = true;
        this.scaleTransform = scaleTransform;
    }

    public float getAngleTransform() {
        return angleTransform;
    }

    public void setAngleTransform(float angleTransform) {
        this.aeTransform = true;
        this.angleTransform = angleTransform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 判断是否有非正常拉伸
     */
    public boolean isClipModeRotate() {
        // True when the media is non-square, the display angle is a quarter turn and no show
        // rectangle has been set (zero width). The angle counts as a quarter turn when its
        // absolute value mod 360 is 90 or 270, so -90 qualifies. For example, 1920×1080 with
        // showAngle -270 and an empty showRectF returns true.
        if (width != height) {
            if ((Math.abs(showAngle) % 360) == 90f || (Math.abs(showAngle) % 360) == 270f) {
                if (showRectF.width() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setPIP(boolean pip) {
        this.pip = pip;
    }

    public boolean isPIP() {
        return pip;
    }

    @Override
    public String toString() {
        return "EMediaObject{" +
                "id=" + id +
                ", mMediaType=" + mediaType +
                ", mMediaPath='" + mediaPath + '\'' +
                ", mStartTime=" + startTime +
                ", mDuration=" + duration +
                ", aspectRatioFitMode=" + aspectRatioFitMode +
                ", mTimelineFrom=" + timelineFrom +
                ", mTimelineTo=" + timelineTo +
                ", mIntrinsicDuration=" + intrinsicDuration +
                ", mOriginalAngle=" + originalAngle +
                ", mWidth=" + width +
                ", mHeight=" + height +
                ", clipRectF=" + clipRectF +
                ", showRectF=" + showRectF +
                ", flipType=" + flipType +
                ", showAngle=" + showAngle +
                ", animGroupList=" + animGroupList +
                ", isClearImageDefaultAnimation=" + clearImageDefaultAnimation +
                ", mSpeed=" + speed +
                ", mixFactor=" + mixFactor +
                ", mMusicFilterType=" + musicFilterType +
                ", mPitch=" + pitch +
                ", mAudioFadeIn=" + audioFadeIn +
                ", mAudioFadeOut=" + audioFadeOut +
                ", mAlpha=" + alpha +
                ", isPIP=" + pip +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Enums are written as ordinals, with -1 for null, and the parcel constructor maps them
        // back by position. Reordering the constants of these enums changes what a parcel decodes
        // to. Every write here must match the read order in the parcel constructor.
        parcel.writeInt(this.mediaType == null ? -1 : mediaType.ordinal());
        parcel.writeString(this.mediaPath);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.duration);

        parcel.writeInt(this.aspectRatioFitMode == null ? -1 : aspectRatioFitMode.ordinal());

        parcel.writeLong(this.timelineFrom);
        parcel.writeLong(this.timelineTo);
        parcel.writeLong(this.intrinsicDuration);
        parcel.writeInt(this.originalAngle);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);

        // RectF is Parcelable, so both rectangles travel as nested parcelables.
        parcel.writeParcelable(this.clipRectF, flags);
        parcel.writeParcelable(this.showRectF, flags);

        parcel.writeInt(this.flipType == null ? -1 : flipType.ordinal());
        parcel.writeInt(this.showAngle);
        parcel.writeInt(this.clearImageDefaultAnimation ? 1 : 0);
        parcel.writeFloat(this.speed);
        parcel.writeInt(this.mixFactor);
        parcel.writeInt(this.musicFilterType == null ? -1 : musicFilterType.ordinal());
        parcel.writeFloat(this.pitch);
        parcel.writeLong(this.audioFadeIn);
        parcel.writeLong(this.audioFadeOut);
        parcel.writeString(this.gifListPath);
    }

    public EMediaObject(Parcel parcel) {
        // Reads fields in writeToParcel's order; an ordinal outside an enum's range throws
        // ArrayIndexOutOfBoundsException. Fields that are not in the parcel keep their initializer
        // values, such as alpha 1, scale (1, 1) and an empty animation list.
        int tempInt = parcel.readInt();
        this.mediaType = tempInt == -1 ? null : EMediaType.values()[tempInt];
        this.mediaPath = parcel.readString();
        this.startTime = parcel.readLong();
        this.duration = parcel.readLong();

        tempInt = parcel.readInt();
        this.aspectRatioFitMode = tempInt == -1 ? null : EAspectRatioFitMode.values()[tempInt];

        this.timelineFrom = parcel.readLong();
        this.timelineTo = parcel.readLong();
        this.intrinsicDuration = parcel.readLong();
        this.originalAngle = parcel.readInt();
        this.width = parcel.readInt();
        this.height = parcel.readInt();

        // Passes RectF's class loader so the nested parcelable can be created.
        this.clipRectF = parcel.readParcelable(RectF.class.getClassLoader());
        this.showRectF = parcel.readParcelable(RectF.class.getClassLoader());

        tempInt = parcel.readInt();
        this.flipType = tempInt == -1 ? null : EFlipType.values()[tempInt];
        this.showAngle = parcel.readInt();

        this.clearImageDefaultAnimation = parcel.readInt() == 1;
        this.speed = parcel.readFloat();
        this.mixFactor = parcel.readInt();

        tempInt = parcel.readInt();
        this.musicFilterType = tempInt == -1 ? null : EMusicFilterType.values()[tempInt];
        this.pitch = parcel.readFloat();
        this.audioFadeIn = parcel.readLong();
        this.audioFadeOut = parcel.readLong();
        this.gifListPath = parcel.readString();
    }
}
