/*
 * Holds one scene of a multi-picture edit and sends it across a Parcel: a media list, an optional
 * transition, a permutation mode, a display aspect ratio, extension data with the background media
 * and color, and a user tag. Writing puts a version marker and number first. Reading checks for
 * that marker and, if it is absent, rewinds to parse an older layout that starts directly at the
 * media list. Duration queries walk the media list and either take the longest item in combination
 * mode or add item lengths in any other or null mode. Setting an aspect ratio forces combination
 * mode, and choosing combination mode hides the backgrounds of current items.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alvaza.models.internal.ExtScene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 多画面请用处Scene进行编辑
 *
 */
@Keep
public class Scene implements Parcelable{

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(final Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(final int size) {
            return new Scene[size];
        }
    };
    /**
     * Marker written before the versioned fields; a parcel that does not start with this string is
     * read as the older layout.
     */
    private static final String VER_TAG = "190105SceneObj";
    /**
     * Fields gated on the version are read only when the stored number is at least their version,
     * so raise this together with any new field.
     */
    private static final int VER = 2;
    public static final int UNKNOWN_COLOR = Integer.MIN_VALUE;

    /**
     * Kind codes written before the tag so the reader knows how to decode it; any code other than
     * the first two is read back as a null tag.
     */
    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_OTHER = -202;

    private List<MediaObject> mMediaList = new ArrayList<>();

    private Transition mTransition;
    private PermutationMode mPermutationMode = PermutationMode.LINEAR_MODE;
    private float mDisAspectRatio = 1f;
    private Object mTag;

    /**
     * Created eagerly so background getters and setters never see null, including when an older
     * parcel has no extension block.
     */
    private ExtScene mExtScene = new ExtScene();

    public Scene(final Parcel in) {
        // Position saved so the marker read can be undone, because readString consumes bytes even
        // when they belong to the older layout.
        int mark = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            //新版本扩展,修改时请注意版本号
            if (in.readInt() >= 2) {
                // Version 1 parcels carry no extension block, so the default ExtScene is kept.
                mExtScene = in.readParcelable(ExtScene.class.getClassLoader());
            }

            mDisAspectRatio = in.readFloat();
            int tag = in.readInt();

            if (tag == TAG_PARCEL) {
                mTag = in.readParcelable(getClass().getClassLoader());

            } else if (tag == TAG_SERIALIZABLE) {
                mTag = in.readSerializable();
            } else {
                mTag = null;
            }
        } else {
            in.setDataPosition(mark);
        }
        // From here on both formats share one layout, in the order writeToParcel emits it.
        mMediaList = in.createTypedArrayList(MediaObject.CREATOR);
        if (mMediaList == null) {
            mMediaList = new ArrayList<>();
        }
        mTransition = in.readParcelable(Transition.class.getClassLoader());
        // The mode is stored by ordinal, with -1 for null, so reordering PermutationMode constants
        // changes what stored parcels decode to, and an ordinal past the end throws.
        int index = in.readInt();
        if (index == -1) {
            mPermutationMode = null;
        } else {
            mPermutationMode = PermutationMode.values()[index];
        }
    }

    public Scene() {
    }

    public ExtScene geExtScene() {
        return mExtScene;
    }

    public PermutationMode gePermutationMode() {
        return mPermutationMode;
    }

    public Transition geTransition() {
        return this.mTransition;
    }

    /**
     * 查询场景内的媒体文件（图片或视频）
     *
     * @return MediaObject集合
     */
    public List<MediaObject> getAllMedia() {
        // Returns the live list, so adding or removing items through it changes this scene.
        return mMediaList;
    }

    public MediaObject getBackground() {
        return mExtScene.getBackground();
    }

    public int getBackgroundColor() {
        return mExtScene.getBgColor();
    }
     
    public float getDisAspectRatio() {
        return mDisAspectRatio;
    }

    /**
     * 获取总时长
     * <p>
     * 合成模式下返回最大轴时间，其他模式下为各媒体时长之和
     */
    public float getDuration() {
        float timeline = 0;
        if (mMediaList == null || mMediaList.size() == 0) {
            return timeline;
        }
        // Example: items (duration 3, timelineTo 0) and (duration 2, timelineTo 5) give max(3, 5)
        // = 5; a nonzero timelineTo wins even when it is shorter than the duration.
        if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
            for (MediaObject mediaObject : mMediaList) {
                float videoDur;
                float timelineTo = mediaObject.getTimelineTo();
                videoDur = timelineTo == 0 ? mediaObject.getDuration() : timelineTo;
                timeline = Math.max(timeline, videoDur);
            }
        } else {
            // Negative durations count as zero, so 2, -1 and 3 sum to 5.
            for (MediaObject mediaObject : mMediaList) {
                float videoDur = Math.max(0, mediaObject.getDuration());
                timeline += videoDur;
            }
        }
        return timeline;
    }

    /**
     * @see #setTag
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * 查询轴时间
     *
     * @return 合成模式下为最大轴时间，其他模式下为各媒体时长之和
     *
     */
    public float getTimeLineDuation() {
        float timeline = 0;
        if (mMediaList == null || mMediaList.size() == 0) {
            return timeline;
        }
        if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
            for (MediaObject mediaObject : mMediaList) {
                // Unlike getDuration, this takes the larger of duration and timelineTo: duration 6
                // with timelineTo 5 gives 6 here but 5 there.
                float videoDur = Math.max(mediaObject.getDuration(), mediaObject.getTimelineTo());
                timeline = Math.max(timeline, videoDur);
            }
        } else {
            for (MediaObject mediaObject : mMediaList) {
                float videoDur = Math.max(0, mediaObject.getDuration());
                timeline += videoDur;
            }
        }
        return timeline;
    }

    /**
     * 是否是多画面
     */
    public boolean isMultiMediaObjects() {
        return mMediaList != null && mMediaList.size() > 1;
    }

    /**
     * 设置画面切换方式
     * @param PermutationMode
     */
    public void sePermutationMode(final PermutationMode PermutationMode) {
        // A null mode is ignored and the current mode stays.
        if (PermutationMode == null) {
            return;
        }
        this.mPermutationMode = PermutationMode.valueOf(PermutationMode.name());
        // Backgrounds are turned off only for items already in the list; items added later keep
        // their own setting.
        if (this.mPermutationMode == PermutationMode.COMBINATION_MODE) {
            //合成模式，全部不显示背景
            for (MediaObject mediaObject : mMediaList) {
                mediaObject.setBackgroundVisiable(false);
            }
        }
    }

    public Transition seTransition(final TransitionType transitionType, String GrayAlphaPath) {
        // An existing transition is changed in place, so any other holder of that same object sees
        // the new type and path.
        if (mTransition == null) {
            mTransition = new Transition(transitionType, GrayAlphaPath);
        } else {
            mTransition.setType(transitionType);
            mTransition.setGrayAlphaPath(GrayAlphaPath);
        }
        return mTransition;
    }

    public void seTransition(Transition transition) {
        this.mTransition = transition;
    }

    /**
     * 请设置背景色
     *
     * @param color 纯色
     */
    public void setBackground(final int color) {
        mExtScene.setBackground(color);
    }

    /**
     * 多画面时，必须遵循:
     * <br>宽比例>高比例，画布宽度固定，高等比例缩小；
     * <br>宽比例<高比例，画布高度固定，宽等比例缩小；
     * <br>宽比例=高比例，画布大小不变。
     * <br>注意：一旦调用该方法，画面模式将自动为：拼接模式
     *
     * @param aspectRatio 宽比例
     */
    public void setDisAspectRatio(final float aspectRatio) {
        // Clamped to [0.1, 2]: 3 becomes 2 and 0.05 becomes 0.1.
        this.mDisAspectRatio = Math.max(0.1f, Math.min(aspectRatio, 2f));
        mPermutationMode = PermutationMode.COMBINATION_MODE;
    }

    /**
     * 保存用户数据
     * <br>用于绑定用户数据或对象。默认为空，读取时，相应返回{@link Object}，需自行处理类型转换
     * <br>如需要保存多个数据或对象，请使用{@link java.util.Collection}和{@link java.util.Map}集合类。
     *
     * @param tag user data or object
     * @see #getTag()
     */
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // The order must match the Parcel constructor exactly: marker, version, extension, ratio,
        // tag kind and tag, media list, transition, mode ordinal.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        //新版本扩展,修改时请注意版本号
        dest.writeParcelable(mExtScene, flags);

        dest.writeFloat(mDisAspectRatio);

        // Parcelable is checked first, so a tag implementing both interfaces is written as
        // Parcelable; a null tag or any other type writes only the kind code and reads back as
        // null.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);

        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }
        dest.writeTypedList(mMediaList);
        dest.writeParcelable(mTransition, flags);
        int index = mPermutationMode == null ? -1 : mPermutationMode.ordinal();
        dest.writeInt(index);
    }

    public void setBackground(final MediaObject backgroundMedia) {
        mExtScene.setBackground(backgroundMedia);
    }
}
