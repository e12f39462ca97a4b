/*
 * Holds the editable settings of one cover: colour adjustments, transform (angle, pivot, flips,
 * crop), canvas size and background, and lists of stickers, doodles and subtitles. Scalar fields
 * are public and may be set directly or through setters, but only setTransitionType and setAngle
 * normalise their input. The list setters and getters rebuild lists element by element, so callers
 * never receive or hand over the stored list itself. clone builds a separate state through the
 * same setters. release recycles the doodles and nulls the doodle and subtitle lists, after which
 * only the null checks in their getters keep reads working.
 */
package app.cover.edit;

import android.graphics.RectF;

import com.cylerix.function.cover.model.CoverStickerInfo;
import com.cylerix.function.cover.model.CoverSubtitleInfo;
import com.cylerix.function.cover.model.DoodleInfo;

import java.util.ArrayList;

public class CoverEditState {

    public int type;

    /**
     * Written by setContrast, the only setter that stores into this field, and clone copies it
     * that way.
     */
    public float brightness = 0f;// 亮度

    public int blendMode;// 混合模式

    public float saturation = 0f;// 饱和度

    //转场
    public int transitionType = 0;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * width and height are set together by setSize and stay 0 until then.
     */
    public int width;
    public int height;

    public String coverPath;
    public float alpha = 1f;
    public float shadow = 0f;
    public float aspectRatio = 1f;// 画面比例

    public void setZoomY(float zoomY) {
        this.zoomY = zoomY;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float zoomY = 1f;

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float exposure = 1f;// 曝光
    public float hue = 0f;// 色调
    public float grain = 0f;// 颗粒
    public float blur = 0f;// 模糊


    /**
     * Stays within (-360, 360) only when written through setAngle; a direct write bypasses that.
     */
    public float angle = 0;// 旋转角度

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public float playbackSpeed = 1f;// 播放速度

    public float pivotX = 0.5f;//旋转中心点
    public float pivotY = 0.5f;
    /**
     * Opaque black as an ARGB color int.
     */
    public int backgroundColor = 0xff000000;// 背景色

    public boolean flipHorizontal = false;// 水平翻转
    public boolean flipVertical = false;// 垂直翻转

    /**
     * Null until it is set or until getCropRect creates the default.
     */
    public RectF cropRect;// 裁切框缩放比例

    // 定义Sticker相关参数
    public ArrayList<CoverStickerInfo> stickers = new ArrayList<>();

    // 定义DoodleObject相关参数
    public ArrayList<DoodleInfo> doodles = new ArrayList<>();

    // 定义Subtitle相关参数
    public ArrayList<CoverSubtitleInfo> subtitles = new ArrayList<>();

    public void setBlendMode(int mode) {
        blendMode = mode;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only 0, 1 and 2 are kept; any other value, e.g. 5 or -1, is stored as 0.
     */
    public void setTransitionType(int transitionType) {
        if (transitionType > 2 || transitionType < 0) {
            transitionType = 0;
        }
        this.transitionType = transitionType;
    }

    public void setAngle(float angle) {
        // Java's float remainder keeps the sign of the input: 450 gives 90, -450 gives -90 and 720
        // gives 0.
        this.angle = angle % 360;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getAngle() {
        return angle;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * Lazily creates the unit rectangle (0,0)-(1,1) and stores it, so this never returns null. The
     * stored instance itself is returned, so changing it changes this state.
     */
    public RectF getCropRect() {
        if (cropRect == null) {
            cropRect = new RectF(0, 0, 1, 1);
            return cropRect;
        } else {
            return cropRect;
        }

    }
    public int getBackgroundColor() {
        return backgroundColor;
    }


    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Clears first, so null or empty input leaves no stickers. Each element's clone() result is
     * stored, in the given order.
     */
    public void setStickers(ArrayList<CoverStickerInfo> stickers) {
        this.stickers.clear();
        if (stickers != null) {
            for (int i = 0; i < stickers.size(); i++) {
                this.stickers.add(stickers.get(i).clone());
            }
        }
    }

    /**
     * Stores a new DoodleInfo built from each given one. Must not be called after release, which
     * sets the list to null.
     */
    public void setDoodles(ArrayList<DoodleInfo> doodles) {
        this.doodles.clear();
        if (doodles != null) {
            for (int i = 0; i < doodles.size(); i++) {
                this.doodles.add(new DoodleInfo(doodles.get(i)));
            }
        }
    }

    /**
     * Returns a fresh list of new DoodleInfo objects, or an empty list once release has nulled the
     * field.
     */
    public ArrayList<DoodleInfo> getDoodles() {
        ArrayList<DoodleInfo> newDoodles = new ArrayList<>();
        if (doodles != null) {
            for (int i = 0; i < doodles.size(); i++) {
                newDoodles.add(new DoodleInfo(doodles.get(i)));
            }
        }

        return newDoodles;
    }

    /**
     * Clones each element into a new list, so adding to or removing from the result leaves the
     * stored stickers unchanged.
     */
    public ArrayList<CoverStickerInfo> getStickers() {
        ArrayList<CoverStickerInfo> newStickers = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            newStickers.add(stickers.get(i).clone());
        }

        return newStickers;
    }


    public void setSubtitles(ArrayList<CoverSubtitleInfo> subtitles) {
        this.subtitles.clear();
        if (subtitles != null && subtitles.size() > 0) {
            for (int i = 0; i < subtitles.size(); i++) {
                this.subtitles.add(new CoverSubtitleInfo(subtitles.get(i)));
            }
        }
    }

    /**
     * Gives an empty list after release; otherwise a new list of copies built with the copy
     * constructor.
     */
    public ArrayList<CoverSubtitleInfo> getSubtitles() {
        if (subtitles == null) {
            return new ArrayList<>();
        }

        ArrayList<CoverSubtitleInfo> newSubtitles = new ArrayList<>();
        for (int i = 0; i < subtitles.size(); i++) {
            newSubtitles.add(new CoverSubtitleInfo(subtitles.get(i)));
        }

        return newSubtitles;
    }


    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * Stores into brightness; there is no separate contrast field.
     */
    public void setContrast(float contrast) {
        this.brightness = contrast;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    public void setGrain(float grain) {
        this.grain = grain;
    }

    /**
     * Copies every field through its setter, so transitionType and angle are normalised again; a
     * transitionType written directly out of range becomes 0 in the copy. Lists are rebuilt
     * element by element and cropRect gets a new RectF, so the copy shares none of them. On a
     * released state the null doodle and subtitle lists are treated as empty.
     */
    @Override
    public CoverEditState clone() {
        CoverEditState state = new CoverEditState();
        state.setType(this.type);
        state.setContrast(this.brightness);
        state.setBlendMode(this.blendMode);
        state.setSaturation(this.saturation);
        state.setTransitionType(this.transitionType);

        state.setCoverPath(this.coverPath);
        state.setAlpha(this.alpha);
        state.setShadow(this.shadow);
        state.setAspectRatio(this.aspectRatio);
        state.setZoomY(this.zoomY);
        state.setExposure(this.exposure);
        state.setHue(this.hue);
        state.setGrain(this.grain);
        state.setBlur(this.blur);

        state.setStickers(this.stickers);
        state.setDoodles(this.doodles);
        state.setSubtitles(this.subtitles);
        state.setCropRect(this.cropRect == null ? null : new RectF(this.cropRect));
        state.setAngle(this.angle);
        state.setPlaybackSpeed(this.playbackSpeed);
        state.setPivotX(this.pivotX);
        state.setPivotY(this.pivotY);

        state.setBackgroundColor(this.backgroundColor);
        state.setFlipHorizontal(this.flipHorizontal);
        state.setFlipVertical(this.flipVertical);
        state.setSize(this.width, this.height);
        return state;
    }


    /**
     * Recycles each doodle before dropping the list. Stickers are left in place, and the state is
     * not meant to be edited afterwards.
     */
    public void release() {
        for (int i = 0; i < doodles.size(); i++) {
            doodles.get(i).recycle();
        }
        doodles.clear();
        doodles = null;

        subtitles.clear();
        subtitles = null;
        cropRect = null;
    }
}
