/*
 * Wraps one visual media item of the editor whose state lives mostly in native storage: setters
 * pack values into keyed native slots, flag bits or byte streams, and most of them mark bit 1 of
 * dirtyFlags. Level, rotation and position are cached in fields and re-sent through storePosition
 * whenever the rects or the animator change, with the point mapped through the animator when one
 * is set. Effects are serialized by applyParams into the byte stream under key 65537.
 * operationHistory records the types written, so updateOperationHistory can put the first one into
 * the low word of key 4. Nested types supply the serialized pieces: EffectParams holds named
 * KeyValue ranges, KeyFrame is a parcelable animation step, and two enums give the interpolation
 * and animation kinds whose ordinals are stored.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ByteWriter;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.Logger;
import com.alvaza.models.BlendParameters;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class VisualM extends M implements EditorComponent, RenderableObject {

    /**
     * Cached copy of native param 1. setTypeCode keeps the two in step and changes neither once
     * fixedOutputRect is set.
     */
    private int typeCode = 1;

    private MGroup group;

    private boolean separateAdjustments = true;

    /**
     * Effect types in the order they sit in the native effect stream. Index 0 is the one
     * updateOperationHistory pushes into the low word of key 4, and the list is cleared whenever
     * applyParams starts a replacement.
     */
    private List<Integer> operationHistory = new ArrayList<>();

    /**
     * Compared by reference in setBlendParameters, so passing the same object again sends nothing
     * to native.
     */
    private BlendParameters blendParameters;

    /**
     * level, rotation and position are kept so refresh can re-send them. position holds the
     * unmapped point, before any animator mapping.
     */
    private int level;

    private int rotation;

    private PointF position;

    /**
     * Set when setSourcePath falls back to the placeholder. Afterwards setTypeCode does nothing,
     * setRects writes empty rects, and the Rect overload of setDisplayRects returns early unless
     * it is called via applyOutputRectangle.
     */
    public boolean fixedOutputRect;

    private Animator animator;
    /**
     * Cleared by resize.
     */
    public boolean sizeInvalid;

    /**
     * Order matters: the strength flag is enabled before setStrength, which otherwise writes
     * nothing and returns false. setSourcePath(null) skips the placeholder branch, the position
     * starts centred at level 0 and rotation 0 without marking dirty, and params 2 to 5 start at
     * zero.
     */
    public VisualM() {
        super();

        setGroup((MGroup) null);
        setSourcePath((String) null);
        applyPreviewFlag(true, false);
        // Pushes the initial type code into native param 1; this is the field's default of 1
        // unless a subclass overrides getTypeCode.
        setTypeCode(getTypeCode());
        storePosition(0, 0, new PointF(0.5F, 0.5F), false);
        setEnabledFlag(false);
        setParam(2, 0L);
        setParam(3, 0L);
        setParam(4, 0L);
        setParam(5, 0L);

        setStrengthEnabled(true);
        setStrength(65547, 0.45F);
    }

    /**
     * Delegates to M's copy constructor and then only re-pushes getTypeCode to native param 1.
     * Cached fields such as position, group, animator and operationHistory start at their
     * defaults.
     */
    public VisualM(M m) {
        super(m);
        setTypeCode(getTypeCode());
    }

    /**
     * Serializes level, rotation and the point as one record under key 65541. A null point becomes
     * the centre (0.5, 0.5), and a non-null one is copied, so later changes to the caller's object
     * do not leak in. With an animator, the copy sent to native is mapped through
     * animator.mapPosition using the source and target rects, but the field keeps the unmapped
     * point, so repeated refresh calls map from the same start.
     */
    private void storePosition(int level, int rot, PointF pos, boolean notify) {
        this.position = pos == null ? new PointF(0.5F, 0.5F) : new PointF(pos.x, pos.y);

        PointF position = this.position;

        if (animator != null) {
            position = new PointF(this.position.x, this.position.y);
            Rect r = getSourceRect();
            Rect tar = getTargetRect();
            animator.mapPosition(position, r, tar);
        }

        this.level = level;
        this.rotation = rot;

        // The record is level, rotation, x, y in that order. The writer is handed back with
        // recycle once toByteArray has been sent.
        ByteWriter writer = ByteWriter.obtain();
        writer.write(level);
        writer.write(rot);
        writer.write(position.x);
        writer.write(position.y);

        native_setData(65541, writer.toByteArray());

        writer.recycle();

        // Callers that only re-sync, such as refresh and the constructor, pass false so nothing is
        // marked changed.
        if (notify) {
            dirtyFlags.mark(1L);
        }
    }

    /**
     * Interpolation is chosen by precedence: the explicit argument, else the animator's own, else
     * LINER. Key 13 packs the interpolation ordinal in the high 32 bits and the animation type
     * ordinal in the low bits; for example, ZOOM_IN with DECELERATE gives (3 << 32) | 2. Animator
     * bytes go to key 65539 only when non-null, though the field is replaced either way, and
     * refresh then re-sends the position mapped through the new animator.
     */
    private void applyAnimation(AnimationType type, Interpolation interpolation, Animator data) {
        if (interpolation == null && data != null) {
            interpolation = data.getInterpolation();
        }
        if (null == interpolation) {
            interpolation = Interpolation.LINER;
        }
        native_setData(13, (long) interpolation.ordinal() << 32 | type.ordinal());
        if (data != null) {
            native_setData(65539, data.toByteArray());
        }
        animator = data;
        dirtyFlags.mark(1L);
        refresh();
    }

    private void refresh() {
        storePosition(level, rotation, position, false /* do not need to notify */);
    }

    /**
     * Touches flag bit 0x40 only when the current state differs from enable.
     */
    private VisualM applyPreviewFlag(boolean enable, boolean notify) {
        if (isPreviewEnabled() != enable) {
            if (enable) {
                addFlag(0x40L);
            } else {
                clearFlag(0x40L);
            }
        }
        return this;
    }

    /**
     * Without replace, the existing key 65537 stream is copied into the writer first, so the new
     * effect is appended. With replace, the slot is cleared and the writer starts empty. The
     * finally block writes the writer's bytes back to the slot and recycles the writer even when
     * applyParams throws.
     */
    private int updateParams(int type, EffectParams params, boolean replace) {
        ByteWriter writer = ByteWriter.obtain();
        try {
            if (!replace) {
                byte[] tmp = native_getByteArray(65537);
                if (tmp != null && tmp.length > 0) {
                    writer.write(tmp, 0, tmp.length);
                }
            } else {
                native_setData(65537, null);
            }
            return applyParams(type, params, writer, replace, false);
        } finally {
            native_setData(65537, writer.toByteArray());
            writer.recycle();
        }
    }

    public boolean isPreviewEnabled() {
        return hasFlag(0x40L);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * Low 32 bits of native key 4, the part updateOperationHistory fills with the first history
     * entry.
     */
    public int getLowWord() {
        return (int) (native_getLong(4) & 0xFFFFFFFFL);
    }

    public String getPath() {
        return getStringParam(1);
    }

    public VisualM setPreviewEnabled(boolean value) {
        return applyPreviewFlag(value, true);
    }

    /**
     * 获取外部转场 id
     */
    public int getOutTransitionId() {
        return native_getInteger(12);
    }

    /**
     * Lock state is flag bit 0x4000.
     */
    public VisualM setLocked(boolean val) {
        if (val) {
            addFlag(0x4000L);
        } else {
            clearFlag(0x4000L);
        }
        return this;
    }

    /**
     * 应用滤镜参数
     *
     * @param type     滤镜类型
     * @param params   {@link EffectParams}
     * @param check    true: 清空已有记录，首个类型不写入数据流
     * @param useSharp true: 当前为锐化的附加调用
     */
    public int applyParams(int type, EffectParams params, ByteWriter writer, boolean check, boolean useSharp) {
        int ret = type;
        // the first type is kept in the header (see updateOperationHistory), not in the stream
        boolean writeType = true;
        // Replacement start. With separateAdjustments off or a type below 0x200, the type is left
        // out of the stream. Otherwise the recursive call first writes a block holding only the
        // adjustment keys (it writes no type itself, since 0 < 0x200); the real type follows, and
        // 0 is returned. Example: type 0x300 with brightness and a lookup path writes a
        // brightness-only block, then 0x300 with the remaining keys and the path. setParams then
        // puts 0 in front, giving history [0, 0x300].
        if (check) {
            operationHistory.clear();
            if (!separateAdjustments || type < 0x200) {
                writeType = false;
            } else {
                EffectParams enableAdjustments = null;
                if (null != params) {
                    enableAdjustments = params.copy();
                    enableAdjustments.keepAdjustments();
                }
                applyParams(0, enableAdjustments, writer, true, false);
                ret = 0;
            }
        }
        if (writeType) {
            // A negative type is written and recorded as 0, while the returned value keeps the
            // original.
            if (type < 0) {
                type = 0;
            }

            writer.write(type);
            operationHistory.add(type);
        }
        // A null params writes an empty block: zero flags and dimensions, entry count 0 and a null
        // path.
        if (null == params) {
            params = new EffectParams();
        }

        // Types above 0x200 drop the seven adjustment keys from the caller's own params object,
        // not from a copy. A type of exactly 0x200 keeps them and also skips the sharpen pass
        // below.
        if (type > 0x200) {
            params.removeAdjustments();
        }

        params.write(writer);
        
        // A positive float "sharpen" on a type below 0x200 appends one extra 65555 record carrying
        // that value, and useSharp stops the nested call from repeating this. A missing or integer
        // sharpen reads as negative infinity and adds nothing.
        if (type < 0x200 && !useSharp && EffectParams.floatParam(params, "sharpen") > 0) {
            applyParams(65555, new EffectParams(EffectParams.floatParam(params, "sharpen")), writer, false, true);
        }

        return ret;
    }

    /**
     * 添加一个 {@link VisualM} 效果
     *
     * @param type   效果
     * @param params 参数范围 {@link EffectParams}
     * @return this
     */
    public VisualM setParams(int type, EffectParams params) {
        return setParams(type, params, false);
    }

    /**
     * When the enabled bit 0x1 is set, the requested type is replaced by 0. With replace,
     * applyParams has just cleared operationHistory, and its return value (0 after a split
     * adjustment block, else the type) is inserted at the front. The low word of key 4 changes
     * only when updateOperationHistory runs afterwards, as applyEffect does.
     */
    public VisualM setParams(int type, EffectParams params, boolean replace) {
        if (isEnabled())
            type = 0;
        int ret = updateParams(type, params, replace);
        if (replace) {
            operationHistory.add(0, ret);
        }
        return this;
    }

    public MGroup getGroup() {
        return group;
    }

    /**
     * 设置分组对象
     */

    public VisualM setGroup(MGroup group) {
        // Stores the group's native handle, or 0 for none, at index 0 of native array slot 2, so
        // native and the field agree.
        this.group = group;
        native_setArrayData(2, 0, group == null ? 0 : group.m_lNativeHandle);
        return this;
    }

    /**
     * 设置融合类型
     */

    public VisualM setBlendParameters(BlendParameters parameters) {
        if (parameters != blendParameters) {
            blendParameters = parameters;
            if (parameters == null) {
                native_setData(65540, null);
            } else {
                native_setData(65540, parameters.marshall());
            }
            dirtyFlags.mark(1L);
        }
        return this;
    }

    public void setTiming(int src, int dur, int speed) {
        super.applyTiming(src, dur, speed, true);
    }

    /**
     * @param moveLevel  新的层级
     * @param rotate     媒体的旋转角度
     * @param positionPt 新的位置
     */
    public void setPosition(int moveLevel, int rotate, PointF positionPt) {
        storePosition(moveLevel, rotate, positionPt, true);
    }

    /**
     * Makes sure the effect history is in place, then re-sends the position so it is mapped with
     * the current source and target rects.
     */
    @Override
    public void prepare(int width, int height, EnhanceVideoEditor editor) {
        updateOperationHistory();
        refresh();
    }
    
    /**
     * Keeps the cached rotation.
     */
    public void setPosition(int moveLevel, PointF position) {
        setPosition(moveLevel, rotation, position);
    }

    /**
     * Sets flag 0x800 and writes the key as 4 little-endian bytes to slot 0, so key 1 becomes 01
     * 00 00 00. The payload goes to slot 1 only when it is non-null and non-empty.
     */
    public void setRawData(int key, byte[] bytes) {
        addFlag(0x800L);

        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).rewind();
        buffer.putInt(key);

        native_setData(0, buffer.array());
        if (bytes != null && bytes.length > 0) {
            native_setData(1, bytes);
        }
    }

    /**
     * With fixedOutputRect set, only calls that EditorUtils.isCalledFrom finds coming from
     * applyOutputRectangle get through; all others return without effect. Unlike the RectF
     * overload, this one also re-sends the position so the animator mapping uses the new rects.
     */
    @Override
    public void setDisplayRects(Rect clipRect, Rect outputRect) {
        if (fixedOutputRect) {
            if (!EditorUtils.isCalledFrom("applyOutputRectangle")) {
                return;
            }
        }
        super.setDisplayRects(clipRect, outputRect);
        dirtyFlags.mark(1L);

        refresh();
    }

    @Override
    public void setDisplayRects(RectF clipRect, RectF outputRect) {
        super.setDisplayRects(clipRect, outputRect);
        dirtyFlags.mark(1L);
    }


    /**
     * Reads the type code and then the position, in the order writeToParcel writes them after
     * super. setTypeCode ignores the value if fixedOutputRect is already set on this object, and
     * the position is assigned without a native refresh.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        setTypeCode(in.readInt());
        position = (PointF) in.readValue(PointF.class.getClassLoader());
    }

    /**
     * Only the transition id is stored, in key 11; getInTransitionId reads it back.
     */
    public void setInTransition(T inTransition) {
        native_setData(11, inTransition.getId());
    }

    public void setAnimation(AnimationType type) {
        setAnimation(type, Interpolation.LINER);
    }

    public void setAnimation(AnimationType type, Interpolation interpolation) {
        applyAnimation(type, interpolation, null);
    }

    public void setAnimation(AnimationType type, Animator data) {
        applyAnimation(type, null, data);
    }


    /**
     * 设置媒体资源
     */
    public void setMediaSource(MediaSource source) {
        // Clears slots 5 and 6 first, then appends with start -1, so no range record is written.
        removeMediaSource();
        setMediaSource(source, -1, 0);
    }

    /**
     * 设置媒体资源
     */
    public void setMediaSource(MediaSource source, int start, int length) {
        // Appends four values per source to array slot 5: handle, start, end and extra. A null
        // source appends four zeros instead.
        if (null != source) {
            native_setArrayData(5, -1, source.getSourceHandle());
            native_setArrayData(5, -1, source.getStart());
            native_setArrayData(5, -1, source.getEnd());
            native_setArrayData(5, -1, source.getExtra());
        } else {
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
        }

        // A range is appended to slot 6 only when start >= 0. Length goes in the high 32 bits and
        // start in the low bits, so start 1000 with length 5000 gives (5000 << 32) | 1000.
        if (start >= 0) {
            native_setArrayData(6, -1, ((long) length << 32) | start);
        }

        dirtyFlags.mark(1L);
    }

    /**
     * @param path 文件路径
     */
    @Override
    public void setSourcePath(String path) {
        // Falls back to the placeholder when the path is non-null, does not start with "main" in
        // any letter case, names no existing file, and the placeholder file exists. The size comes
        // from the placeholder's media info, the type code becomes 1 unless the media type is 5,
        // and the rects are cleared. All of this happens before fixedOutputRect is set, since
        // setTypeCode ignores changes afterwards. A null path passes straight to super.
        if (path != null && !path.toLowerCase().startsWith("main") && !EnhanceVideoEditor.fileExists(path)
                && EnhanceVideoEditor.fileExists(EnhanceVideoEditor.getPlaceholderPath())) {
            MediaInfo info = new MediaInfo();
            EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor.getPlaceholderPath(), info, null);

            setWidth(info.getWidth());
            setHeight(info.getHeight());
            if (getMediaType() != 5) {
                setTypeCode(1);
            }
            Logger.warn("AlvaZa(MediaObject)", "Media path " + path + " not exists.");
            setRect((Rect) null);
            fixedOutputRect = true;

            path = EnhanceVideoEditor.getPlaceholderPath();
        }

        super.setSourcePath(path);
    }

    /**
     * 根据uri,inpoint,duration和outputRect在播放预览中显示一个媒体文件
     *
     * @param url        文件路径url
     * @param inpoint    媒体文件开始位置
     * @param duration   媒体文件时间长度
     * @param outputRect 播放时，预览中该媒体的显示范围
     */
    public void setMedia(String url, int inpoint, int duration, Rect outputRect) {
        setStringParam(1, 0L, url);
        // Param 2 keeps bit 32 set and, under the masks, places inpoint in bits 8 to 15 and
        // duration in bits 0 to 7.
        setParam(2, (1L << 32) | ((inpoint << 8) & 0x000000000000FF00) | (duration & 0x00000000000000FF));
        setParam(3, packRect(outputRect));
    }

    /**
     * 替换参数时，是否先单独应用调色参数（类型 >= 0x200）
     */
    public VisualM setSeparateAdjustments(boolean separateAdjustments) {
        this.separateAdjustments = separateAdjustments;
        return this;
    }

    /**
     * @param horiz  水平翻转
     * @param notify 是否标记为已修改
     */
    public void applyFlip(boolean horiz, boolean notify) {
        // Horizontal flip is flag bit 0x200. notify decides whether bit 1 of dirtyFlags is marked;
        // setFlipHorizontal passes true.
        if (horiz) {
            addFlag(0x200L);
        } else {
            clearFlag(0x200L);
        }

        if (notify) {
            dirtyFlags.mark(1L);
        }
    }

    /**
     * 设置媒体强度
     *
     * @param type  强度类型
     * @param value 为 NaN 时使用 0.45
     */
    public boolean setStrength(int type, float value) {
        // Only accepted while flag 0x100 is set and only for the two strength types 65547 and
        // 65548; otherwise nothing is written and false is returned. Param 4 gets the type in the
        // low word and the value times 100, truncated, in the high word, so 0.5 becomes 50.
        if (hasFlag(0x100L) && (type == 65547 || type == 65548)) {
            if (Float.isNaN(value)) {
                value = 0.45F;
            }
            setParam(4, type | (((long) (value * 100)) << 32));
            native_setData(4, (native_getLong(4) & ~0x00000000FFFFFFFFL) | getLowWord());
            return true;
        } else {
            return false;
        }
    }

    public void setStrengthEnabled(boolean enabled) {
        if (enabled) {
            addFlag(0x100L);
        } else {
            clearFlag(0x100L);
        }
    }

    public void setFlipHorizontal(boolean horiz) {
        applyFlip(horiz, true);
    }


    public Rect getOutputRect() {
        return getCurrentRect();
    }

    /**
     * Looping is flag bit 0x80.
     */
    public void setLooped(boolean looped) {
        if (looped) {
            addFlag(0x80L);
        } else {
            clearFlag(0x80L);
        }
    }

    /**
     * Only when array slot 5 holds media-source data does it add a 65556 effect through setParams.
     * With no effect stream yet, that effect is a replacement if history is empty and an append
     * otherwise. With an existing stream, it is appended only when history is non-empty and its
     * last entry is not already 65556. Then the first history entry, or 0 when history is empty,
     * replaces the low 32 bits of key 4, and the high bits are kept.
     */
    public VisualM updateOperationHistory() {
        if (native_getArrayDataSize(5) > 0) {
            if (native_getByteArray(65537) != null) {
                if (operationHistory.size() > 0 &&
                        operationHistory.get(operationHistory.size() - 1) != 65556) {
                    setParams(65556, null, operationHistory.size() == 0);
                }
            } else {
                setParams(65556, null, operationHistory.size() == 0);
            }
        }

        long low = 0;
        if (operationHistory.size() > 0) {
            low = operationHistory.get(0);
        }
        native_setData(4, (native_getLong(4) & 0xFFFFFFFF00000000L) | low);
        return this;
    }

    public void setPositionDefault(int moveLevel, int rotate) {
        setPosition(moveLevel, rotate, new PointF(0.5F, 0.5F));
    }

    public boolean isEnabled() {
        return hasFlag(0x1L);
    }

    /**
     * Source and target rects come from keys 14 and 15 and feed the animator mapping in
     * storePosition. The current rect at key 16 is the one setRects writes.
     */
    public Rect getSourceRect() {
        return unpackRect(native_getLong(14));
    }


    /**
     * getOutputRect()的长宽比
     */
    public float getAspectRatio() {
        // Uses the current output rect when it is non-empty, so 1280 by 720 gives about 1.778.
        // Otherwise it falls back to getWidth over getHeight, which are already swapped for 90 and
        // 270 degree angles.
        Rect rc = getOutputRect();
        return rc.isEmpty() ? (float) getWidth() / getHeight() : rc.width() / (float) rc.height();
    }

    public MGroup getGroup2() {
        return group;
    }

    /**
     * sizeInvalid is cleared before delegating.
     */
    @Override
    public boolean resize(int width, int height) {
        sizeInvalid = false;
        return super.resize(width, height);
    }

    public void setEnabledFlag(boolean enabled) {
        if (enabled) {
            addFlag(0x1L);
        } else {
            clearFlag(0x1L);
        }
    }

    /**
     * Integer division truncates toward zero, so -100 becomes -90 and 300 becomes 270. Only the
     * low 32 bits of key 20 are replaced; the high bits are kept.
     */
    public void setAngle(int rotation) {
        // round down to a multiple of 90
        rotation = (rotation / 90) * 90;
        native_setData(20, (native_getLong(20) & ~0x00000000FFFFFFFFL) | (rotation & 0xFFFFFFFFL));
        dirtyFlags.mark(1L);
    }

    public void setAutoStart(boolean autoStart) {
        setAutoStartFlags(autoStart, true);
    }

    public int getAngle() {
        return native_getInteger(20);
    }

    /**
     * A type code of 0 with a non-empty source rect uses the source rect's ratio; everything else
     * falls back to getAspectRatio.
     */
    @Override
    public float getDisAspectRatio(float size) {
        if (getTypeCode() == 0) {
            Rect rc = getSourceRect();
            if (!rc.isEmpty()) {
                return rc.width() / (float) rc.height();
            }
        }
        return getAspectRatio();
    }

    /**
     * Angles that are not a multiple of 180 swap the raw sides, so a 1920 by 1080 item at 90
     * degrees reports width 1080 and height 1920. getRawWidth and getRawHeight give the unswapped
     * values.
     */
    @Override
    public int getWidth() {
        return getAngle() % 180 == 0 ? getRawWidth() : getRawHeight();
    }

    /**
     * Passes the offset to applyEffect as the effect type, so the effect stream is replaced with
     * empty parameters and the history header is refreshed.
     */
    public void setAnimationOffset(int offset) {
        applyEffect(offset, null);
    }

    /**
     * Kept in key 21, separate from the 90-degree angle in key 20.
     */
    public void setRotationValue(int value) {
        native_setData(21, value);
        dirtyFlags.mark(1L);
    }

    @Override
    public int getHeight() {
        return getAngle() % 180 == 0 ? getRawHeight() : getRawWidth();
    }

    public int getInTransitionId() {
        return native_getInteger(11);
    }

    /**
     * Masks key 13's value to its low 16 bits, where applyAnimation put the type ordinal; unknown
     * values map to STATIC.
     */
    public AnimationType getAnimationType() {
        int value = native_getInteger(13);
        return AnimationType.valueOf(value & 0xffff);
    }

    public void setRect(Rect clipRect) {
        setRects(clipRect, null);
    }

    /**
     * 设置url
     */
    public void setPath(String path) {
        setStringParam(1, 0L, path);
    }

    public Rect getTargetRect() {
        return unpackRect(native_getLong(15));
    }

    public int getRotationValue() {
        return native_getInteger(21);
    }

    public Rect getCurrentRect() {
        return unpackRect(native_getLong(16));
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int type) {
        if (!fixedOutputRect) {
            this.typeCode = type;
            setParam(1, type);
        }
    }

    /**
     * Detaches from the group before super.release runs.
     */
    @Override
    public void release() {
        if (group != null) {
            group.remove(this);
        }
        super.release();
    }

    /**
     * Replaces the whole effect stream with this one effect, then pushes the first history entry
     * into key 4.
     */
    public void applyEffect(int type, EffectParams params) {
        setParams(type, params, true);
        updateOperationHistory();
    }

    public void setDisplayRect(Rect rect) {
        setDisplayRects(rect, null);
    }

    /**
     * 设置动画的起止矩形；有动画且未给出终止矩形时，终止矩形取起始矩形
     */
    public void setRects(Rect start, Rect end) {
        // Key 16 takes the start rect and key 17 the end, with 0 meaning none; fixedOutputRect
        // forces both to none. For any animation other than STATIC, a non-empty start with a
        // missing or empty end gets a copy of the start, so start (0,0,100,100) with no end writes
        // that same rect to both keys.
        if (fixedOutputRect) {
            start = null;
            end = null;
        }
        long none = 0L;
        native_setData(16, start != null ? packRect(start) : 0L);
        if (getAnimationType().ordinal() > AnimationType.STATIC.ordinal() && start != null && !start.isEmpty()
                && (end == null || end.isEmpty())) {
            end = new Rect(start);
        }
        native_setData(17, end != null ? packRect(end) : none);
        dirtyFlags.mark(1L);
    }

    public void setDisplayRect(RectF rect) {
        setDisplayRects(rect, null);
    }

    public void setOutTransition(T outTransition) {
        native_setData(12, outTransition.getId());
    }

    /**
     * autoStart with extended sets bits 0x10000 and 0x20000 and returns early. autoStart alone
     * sets 0x10000 and clears 0x20000, and false clears both.
     */
    public void setAutoStartFlags(boolean autoStart, boolean extended) {
        if (autoStart) {
            addFlag(0x10000L);
            if (extended) {
                addFlag(0x20000L);
                return;
            }
        } else {
            clearFlag(0x10000L);
        }
        clearFlag(0x20000L);
    }

    public int getRawHeight() {
        return super.getHeight();
    }

    public int getRawWidth() {
        return super.getWidth();
    }

    /**
     * True only when both native removals report a non-negative result.
     */
    public boolean removeMediaSource() {
        // both removals always run
        boolean sourceRemoved = native_removeArrayData(5) >= 0;
        boolean rangeRemoved = native_removeArrayData(6) >= 0;
        return sourceRemoved && rangeRemoved;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Appends the type code and position after the super data; readFromParcel must read them in
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(typeCode);
        dest.writeValue(position);
    }

    public void resetPosition(int level) {
        setPosition(level, new PointF(0.5F, 0.5F));
    }

    /**
     * 插值类型
     */
    public enum Interpolation {
        LINER, ACCELERATE_DECELERATE, ACCELERATE, DECELERATE, CYCLE;

        /**
         * This int overload sits beside the enum's built-in valueOf(String). Out-of-range ordinals
         * fall back to LINER instead of throwing.
         */
        public static Interpolation valueOf(int value) {
            if (value < 0 || value >= values().length) return LINER;
            return values()[value];
        }
    }

    public enum AnimationType {
        STATIC,
        MOVE,
        ZOOM_IN,
        ZOOM_OUT,
        FADE_IN,
        FADE_OUT,
        EXPAND,
        SCROLL,
        SHAKE,
        STRETCH;

        /**
         * Out-of-range ordinals fall back to STATIC instead of throwing.
         */
        public static AnimationType valueOf(int value) {
            if (value < 0 || value >= values().length) return STATIC;
            return values()[value];
        }
    }

    /**
     * Animation step that can be both parcelled and written to a ByteWriter. Both paths use the
     * same field order: time, flags, index, pivot, toRect, fromRect, type ordinal, interpolation
     * ordinal. The Parcel constructor reads in that order too, so a change to one of the three has
     * to be made in all of them.
     */
    public static class KeyFrame implements Parcelable {
        public static final Parcelable.Creator<KeyFrame> CREATOR = new Parcelable.Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel in) {
                return new KeyFrame(in);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };
        private long time;
        private int index;
        private RectF fromRect;
        private int flags;
        private RectF toRect;
        /**
         * MOVE and LINER stay unless a parcel supplies other ordinals; unknown ordinals fall back
         * through the enums' int valueOf.
         */
        private AnimationType animationType = AnimationType.MOVE;
        private Interpolation interpolation = Interpolation.LINER;
        private PointF pivot = new PointF(0.5F, 0.5F);

        public KeyFrame(long time, RectF fromRect, int index) {
            this(time, fromRect, index, null);
        }

        public KeyFrame(long time, RectF fromRect, int index, PointF pivot) {
            this.time = time;
            this.fromRect = fromRect;
            this.index = index;
            this.pivot = pivot;
        }

        public KeyFrame(Parcel src) {
            time = src.readLong();
            flags = src.readInt();
            index = src.readInt();
            pivot = src.readParcelable(PointF.class.getClassLoader());
            toRect = src.readParcelable(RectF.class.getClassLoader());
            fromRect = src.readParcelable(RectF.class.getClassLoader());
            int value = src.readInt();
            animationType = AnimationType.valueOf(value);
            value = src.readInt();
            interpolation = Interpolation.valueOf(value);
        }

        public KeyFrame setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public void write(ByteWriter writer) {
            writer.write(time);
            writer.write(flags);
            writer.write(index);
            writer.write(pivot);
            writer.write(toRect);
            writer.write(fromRect);
            writer.write(animationType.ordinal());
            writer.write(interpolation.ordinal());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(time);
            dest.writeInt(this.flags);
            dest.writeInt(index);
            dest.writeParcelable(pivot, flags);
            dest.writeParcelable(toRect, flags);
            dest.writeParcelable(fromRect, flags);
            dest.writeInt(animationType.ordinal());
            dest.writeInt(interpolation.ordinal());
        }
    }

    public static class PointKeyValue extends KeyValue<Point> {

        public PointKeyValue(Point start, Point end, Interpolation interpolation) {
            super(start, end, interpolation);
        }
    }

    public static class PointFKeyValue extends KeyValue<PointF> {

        public PointFKeyValue(PointF start, PointF end, Interpolation interpolation) {
            super(start, end, interpolation);
        }
    }

    public static class RectFKeyValue extends KeyValue<RectF> {

        public RectFKeyValue(RectF start, RectF end, Interpolation interpolation) {
            super(start, end, interpolation);
        }
    }

    public static class RectKeyValue extends KeyValue<Rect> {

        public RectKeyValue(Rect start, Rect end, Interpolation interpolation) {
            super(start, end, interpolation);
        }
    }

    public static class IntKeyValue extends KeyValue<Integer> {

        public IntKeyValue(int start, int end, Interpolation interpolation) {
            super(start, end, interpolation);
        }
    }

    public static class FloatKeyValue extends KeyValue<Float> {

        public FloatKeyValue(float start, float end, Interpolation interpolation) {
            super(start, end, interpolation);
        }
    }

    /**
     * Pair of start and end values with an interpolation. write emits start, end, then the
     * interpolation ordinal, using 0 (LINER's ordinal) for null. The typed subclasses only fix T,
     * and the single-value Point, PointF, Rect and RectF puts leave end null.
     */
    public static class KeyValue<T> {

        private T start;

        private T end;

        private Interpolation interpolation;

        public KeyValue(T start, T end, Interpolation interpolation) {
            this.interpolation = interpolation;
            this.start = start;
            this.end = end;
        }

        public T getStart() {
            return start;
        }

        public void write(ByteWriter writer) {
            writer.write(start);
            writer.write(end);
            writer.write(interpolation == null ? 0 : interpolation.ordinal());
        }
    }

    /**
     * Parameter block for one effect: numeric ranges by name in values, texts in strings, plus two
     * dimensions and two int flags. The no-argument and copy constructors start empty, because
     * this(-1.0F) puts nothing for a negative start. The int constructor puts an IntKeyValue named
     * "default"; the float constructors put a FloatKeyValue under "default" when the start is 0 or
     * more.
     */
    public static final class EffectParams {

        private HashMap<String, KeyValue<?>> values = new HashMap<>();

        private HashMap<String, String> strings = new HashMap<>();

        private int second;

        private int first;

        private int flagA;

        private int flagB;

        public EffectParams() {
            this(-1.0F);
        }

        public EffectParams(int width, int height) {
            put("default", width, height);
        }

        public EffectParams(float value) {
            this(value, value, Interpolation.LINER);
        }

        public EffectParams(float start, float end, Interpolation interpolation) {
            if (start >= 0) put(start, end, interpolation);
        }

        public EffectParams(int start) {
            this(start, start);
        }

        public EffectParams(RectF rectF) {
            put("default", rectF);
        }

        /**
         * The maps are new but share the KeyValue objects. The map swaps done by removeAdjustments
         * and keepAdjustments on the copy therefore leave the original's maps untouched.
         */
        public EffectParams(EffectParams values) {
            this();
            this.values.putAll(values.values);
            strings.putAll(values.strings);
            first = values.first;
            second = values.second;
            flagA = values.flagA;
            flagB = values.flagB;
        }

        public static float floatParam(EffectParams params, String name) {
            return params.readFloat(name);
        }

        /**
         * Only a FloatKeyValue counts, and its start value is returned, not the end. A missing key
         * or another value type yields negative infinity, which fails any > 0 test such as the
         * sharpen check.
         */
        private float readFloat(String name) {
            if (values.containsKey(name) && values.get(name) instanceof FloatKeyValue) {
                return ((FloatKeyValue) values.get(name)).getStart();
            }
            return Float.NEGATIVE_INFINITY;
        }

        /**
         * Only one path is serialized, picked by a fixed priority among these four keys; any
         * others present are ignored.
         */
        private String pathParam() {
            if (strings.containsKey("acvfitlerpath")) {
                return strings.get("acvfitlerpath");
            }
            if (strings.containsKey("lookupfilterpath")) {
                return strings.get("lookupfilterpath");
            }
            if (strings.containsKey("path_resource")) {
                return strings.get("path_resource");
            }
            if (strings.containsKey("stringshader")) {
                return strings.get("stringshader");
            }
            return null;
        }

        public EffectParams put(float value) {
            return put(value, value, Interpolation.LINER);
        }

        public EffectParams put(float start, float end, Interpolation interpolation) {
            return put("default", start, end, interpolation);
        }

        public EffectParams setExtra(int flag) {
            flagB = flag;
            return this;
        }

        /**
         * Width goes to first, which write emits before second.
         */
        public EffectParams setDimensions(int width, int height) {
            this.first = width;
            this.second = height;
            return this;
        }

        public EffectParams put(String name, float start) {
            return put(name, start, start, Interpolation.LINER);
        }

        public EffectParams put(String name, float start, float end) {
            return put(name, start, end, Interpolation.LINER);
        }

        /**
         * A NaN start stores nothing and keeps any earlier entry of that name; a NaN end copies
         * the start. Otherwise an existing entry of the same name is replaced.
         */
        public EffectParams put(String name, float start, float end, Interpolation interpolation) {
            if (!Float.isNaN(start)) {
                end = Float.isNaN(end) ? start : end;
                values.put(name, new FloatKeyValue(start, end, interpolation));
            }
            return this;
        }

        public EffectParams put(String name, int start) {
            return put(name, start, start, Interpolation.LINER);
        }

        public EffectParams put(String name, int start, int end) {
            return put(name, start, end, Interpolation.LINER);
        }

        public EffectParams put(String name, int start, int end, Interpolation interpolation) {
            values.put(name, new IntKeyValue(start, end, interpolation));
            return this;
        }

        public EffectParams put(String name, Point start) {
            return put(name, start, null, Interpolation.LINER);
        }

        public EffectParams put(String name, Point start, Point end, Interpolation interpolation) {
            values.put(name, new PointKeyValue(start, end, interpolation));
            return this;
        }

        public EffectParams put(String name, PointF start) {
            return put(name, start, null, Interpolation.LINER);
        }

        public EffectParams put(String name, PointF start, PointF end) {
            return put(name, start, end, Interpolation.LINER);
        }

        public EffectParams put(String name, PointF start, PointF end, Interpolation interpolation) {
            values.put(name, new PointFKeyValue(start, end, interpolation));
            return this;
        }

        public EffectParams put(String name, Rect start) {
            return put(name, start, null, Interpolation.LINER);
        }

        public EffectParams put(String name, Rect start, Rect end, Interpolation interpolation) {
            values.put(name, new RectKeyValue(start, end, interpolation));
            return this;
        }

        public EffectParams put(String name, RectF start) {
            return put(name, start, null, Interpolation.LINER);
        }

        public EffectParams put(String name, RectF start, RectF end, Interpolation interpolation) {
            values.put(name, new RectFKeyValue(start, end, interpolation));
            return this;
        }

        public EffectParams put(String name, String text) {
            strings.put(name, text);
            return this;
        }

        /**
         * Builds a fresh map instead of removing entries while iterating the key set, which would
         * throw ConcurrentModificationException. Every key except the seven adjustment names is
         * kept; strings, dimensions and flags are unchanged.
         */
        public void removeAdjustments() {
            HashMap<String, KeyValue<?>> values = new HashMap<>();
            for (String key : this.values.keySet()) {
                if (key.equals("brightness") || key.equals("contrast") || key.equals("exposure") || key.equals("saturation") || key.equals("whiteblance") || key.equals("sharpen") || key.equals("feather")) {
                    continue;
                }
                values.put(key, this.values.get(key));
            }
            this.values = values;
        }

        /**
         * Layout: flagA, flagB, first, second, entry count, then each name followed by its
         * KeyValue, then the chosen path string. Entries come in HashMap order, so their sequence
         * is not fixed. A null value still writes a null name and a zero float range, so the count
         * matches the entries written.
         */
        public void write(ByteWriter writer) {
            writer.write(flagA);
            writer.write(flagB);
            writer.write(first);
            writer.write(second);
            writer.write(values.size());
            for (String s : values.keySet()) {
                KeyValue<?> value = values.get(s);
                if (null != value) {
                    writer.write(s);
                    value.write(writer);
                } else {
                    writer.write((String) null);
                    new FloatKeyValue(0, 0, Interpolation.LINER).write(writer);
                }
            }
            writer.write(pathParam());
        }

        public EffectParams copy() {
            return new EffectParams(this);
        }

        /**
         * Inverse filter of removeAdjustments: only the seven adjustment keys are kept, the
         * dimensions are zeroed and all strings are dropped, so the split adjustment block in
         * applyParams carries no path. flagA and flagB are kept.
         */
        public void keepAdjustments() {
            HashMap<String, KeyValue<?>> values = new HashMap<>();
            for (String key : this.values.keySet()) {
                if (!key.equals("brightness") && !key.equals("contrast") && !key.equals("exposure") && !key.equals("saturation") && !key.equals("whiteblance") && !key.equals("sharpen") && !key.equals("feather")) {
                    continue;
                }
                values.put(key, this.values.get(key));
            }
            setDimensions(0, 0);
            this.values = values;
            strings.clear();
        }
    }
}
