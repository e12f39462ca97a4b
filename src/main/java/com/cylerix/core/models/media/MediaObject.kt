/*
 * Models one editable media clip (a video or an image, including GIF) as an Android Parcelable.
 * The path-and-type constructor probes the file with MediaMetadataRetriever or BitmapFactory to
 * fill raw size, rotation and intrinsic duration. Setters then adjust trim, timeline range,
 * geometry, animations and effect objects, and applyToEngineObject copies much of that state into
 * an EMediaObject, turning seconds into milliseconds. Trim, intrinsic duration and speed combine
 * into duration, while width and height swap with rotation. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.cylerix.core.models.media

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.cylerix.core.exception.InvalidArgumentException
import com.cylerix.core.models.BlendParameters
import com.cylerix.core.models.annotation.AnimationGroup
import com.cylerix.core.models.annotation.AnimationObject
import com.cylerix.core.models.shader.AdjustObject
import com.cylerix.core.models.shader.BeautyObject
import com.cylerix.core.models.shader.CutoutObject
import com.cylerix.core.models.shader.FilterObject
import com.cylerix.core.models.shader.MaskObject
import com.cylerix.core.models.type.AspectRatioFitMode
import com.cylerix.core.models.type.FlipType
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.models.type.MusicFilterType
import com.cylerix.core.utils.MiscUtils
import com.cylerix.core.utils.VirtualUtils
import com.syvitia.video.premiere.api.model.EMediaObject

import java.io.File
import java.io.FileNotFoundException

import kotlin.math.max
import kotlin.math.min

import pl.droidsonroids.gif.GifDrawable

/**
 * The empty primary constructor leaves every field at its default; the secondary constructors
 * build on it by reading a file, a parcel or another instance.
 */
class MediaObject() : Parcelable {

    /* 是否隐藏媒体对象 */
    var hidden: Boolean = false

    var id: Int = 0

    var mediaPath: String? = ""
        private set

    /**
     * Backing field for musicFilterType; it changes only through setMusicFilterWithLevel, the
     * parcel constructor and the copy constructor.
     */
    private var musicFilter: MusicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL

    /* 设置时 pitch 按等级 0 处理 */
    var musicFilterType: MusicFilterType
        get() = musicFilter
        set(value) {
            // Assigning the property always passes level 0, so setting MUSIC_FILTER_CUSTOM gives
            // pitch 0, and any other type gives pitch 1.
            setMusicFilterWithLevel(value, 0f)
        }

    /**
     * 变声 pitch 范围0-1
     */
    var pitch: Float = 1.0f
        private set

    private val emptyTag: String = "empty"

    /**
     * For MUSIC_FILTER_CUSTOM the level is clamped to 0..1 (1.4 becomes 1, -0.2 becomes 0); every
     * other type ignores level and resets pitch to 1.
     */
    fun setMusicFilterWithLevel(type: MusicFilterType, level: Float) {
        musicFilter = type
        if (type == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            pitch = max(0F, level).coerceAtMost(1f)
        } else {
            pitch = 1f
        }
    }

    /**
     * Defaults to the full unit rect; in this class it is set only by the parcel and copy
     * constructors and is not handed to the engine.
     */
    var normRect: RectF? = RectF(0f, 0f, 1f, 1f)
        private set

    var mediaType = MediaType.MEDIA_VIDEO_TYPE

    var tag: Any? = null

    // The tag of the media this one was made from (a crop keeps the old clip's).
    var sourceTag: Any? = null

    /**
     * Uses the rotated width and height: raw 1920x1080 with rotation 90 gives 1080 / 1920 =
     * 0.5625. A height of 0 gives an infinite or NaN float, not an exception.
     */
    val aspectRatio: Float
        get() = width * 1.0f / height

    /**
     * Raw dimensions as stored in the file, before rotation; width and height below derive from
     * them.
     */
    private var rawHeight = 0

    private var rawWidth = 0

    var mixFactor = 100

    /* 音量渐入/渐出时长(秒), 交给引擎时按毫秒 */
    var fadeInDuration = 0f
    /**
     * Both fades are seconds here; applyToEngineObject multiplies by 1000 and truncates, so 1.5
     * becomes 1500 ms.
     */
    var fadeOutDuration = 0f

    /**
     * Rotations of 90 or 270 swap the raw sides. Constructors assign rotation directly, so it can
     * hold any value the metadata or parcel supplies.
     */
    val width: Int
        get() = if (rotation % 180 == 0) {
            rawWidth
        } else {
            rawHeight
        }

    val height: Int
        get() = if (rotation % 180 == 0) {
            rawHeight
        } else {
            rawWidth
        }

    var aspectFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO

    /* 媒体对象的播放速度 */
    var speed = 1.0f

    /**
     * Clamps both ends to intrinsicDuration but checks neither start < end nor negative values.
     * For images the unclamped span then becomes the new intrinsic duration, written to the
     * backing field so trimEnd is not reset: an image of 4 s with setTrim(1, 6) ends with
     * trimStart 1, trimEnd 4 and intrinsic 5.
     */
    fun setTrim(start: Float, end: Float): MediaObject {
        this.trimStart = min(this.intrinsicDuration, start)
        this.trimEnd = min(this.intrinsicDuration, end)
        if (mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            this.intrinsicDurationSeconds = end - start
        }
        return this
    }

    /* 裁剪后在实际播放时, TrimEnd 与 TrimStart 的差即为当前素材实际播放内容 */
    var trimStart: Float = 0f

    var trimEnd: Float = 0f

    /* 编辑界面按 trimStartValue / trimEndValue 读取裁剪区间(秒) */
    val trimStartValue: Float
        get() = trimStart

    val trimEndValue: Float
        get() = trimEnd

    /**
     * Writing this field directly, as the constructors do, skips the trimEnd reset that the public
     * intrinsicDuration setter performs, so those paths set trimEnd themselves.
     */
    private var intrinsicDurationSeconds: Float = 0f

    /* 媒体素材固有时长(秒), 设置时同时更新 trimEnd */
    var intrinsicDuration: Float
        get() = intrinsicDurationSeconds
        set(value) {
            intrinsicDurationSeconds = value
            trimEnd = value
        }

    /* 素材开始播放的时间 */
    var startTime: Float = 0f
        private set

    /**
     * Only stores the timeline range for video; for an image a positive span also becomes its
     * intrinsic duration (2..5 gives 3 s), while an inverted span such as 5..2 leaves it
     * unchanged. trimEnd is not touched.
     */
    fun setTimeRange(start: Float, end: Float): MediaObject {
        this.endTime = end
        this.startTime = start
        val inverted = end - start
        if (mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (inverted > 0) {
                this.intrinsicDurationSeconds = inverted
            }
        } else if (mediaType == MediaType.MEDIA_VIDEO_TYPE) {
            //do nothing
        }
        return this
    }

    /* 素材结束播放的时间 */
    var endTime: Float = 0f
        private set

    /**
     * Computed from duration rather than endTime: startTime 2, trim 1..5 at speed 2 gives 2 + 4 /
     * 2 = 4.
     */
    val timelineEnd: Float
        get() = startTime + duration

    /* 媒体素材透明度, 默认为1.0 */
    var alpha = 1.0f

    /* 控制Media对象是否清除图片默认动画效果. */
    var clearImageAnimation = true

    /* 设置所有图片默认缩放动画的缩放比例 */
    var defaultImageScaleOffset: Float = 0.1f
        private set

    // An image that got the editor's default length, and one whose length the user set.
    var isDefaultImageDuration = false

    var isCustomDuration = false

    /* 素材偏移量. */
    var offsetX: Float = 0f

    var offsetY: Float = 0f

    /**
     * Keeps a reference to the engine object and hands it fresh RectF copies, so later edits to
     * clipRect or showRect do not reach the engine until this is called again. Fields not set
     * here, such as hidden, offsets and the effect objects, are left to other code.
     */
    fun applyToEngineObject(eobj: EMediaObject) {
        engineObject = eobj
        eobj.setClipRectF(RectF(clipRect))
        eobj.showRectF = RectF(showRect)
        eobj.flipType = FlipType.toEType(flipType)
        eobj.showAngle = showAngle
        eobj.animGroupList = AnimationGroup.toEAnimationGroupList(animGroups)
        eobj.setClearImageDefaultAnimation(clearImageAnimation)
        eobj.defaultImageScaleOffset = defaultImageScaleOffset
        eobj.mixFactor = mixFactor
        eobj.audioFadeIn = (fadeInDuration * 1000).toLong()
        eobj.audioFadeOut = (fadeOutDuration * 1000).toLong()
        eobj.aspectRatioFitMode = AspectRatioFitMode.toEType(aspectFitMode)
        eobj.speed = speed
        eobj.alpha = alpha
        // The engine's start time is trimStart, the offset inside the source, not the timeline
        // startTime; 2.5 s becomes 2500 ms.
        eobj.startTime = (trimStart * 1000).toLong()
        eobj.musicFilterType = MusicFilterType.toEType(musicFilterType)
        eobj.pitch = pitch
        eobj.setGifListPath(gifListPath)
    }

    /**
     * Nullable because the parcel may yield null; setClipRect updates it through a safe call, so
     * on a null rect it changes nothing.
     */
    var clipRect: RectF? = RectF()
        private set

    private var showRect: RectF? = RectF()

    var flipType: FlipType = FlipType.FLIP_TYPE_NONE

    var rotation: Int = 0
        private set

    var showAngle: Int = 0
        private set

    var gif: Boolean = false

    /**
     * 动画
     */
    var animGroups = ArrayList<AnimationGroup>()
        private set

    /**
     * 滤镜
     */
    var filterObject: FilterObject? = null

    /**
     * 抠像
     */
    var cutoutObject: CutoutObject? = null

    /**
     * 美颜
     */
    var beautyObject: BeautyObject? = null

    /**
     * 画面调节
     */
    var adjustObject: AdjustObject? = null

    /**
     * Holds a copy of the mask that was replaced by the last assignment to mask, or null if none
     * was set before.
     */
    var maskCopy: MaskObject? = null
        private set

    var mask: MaskObject? = null
        set(value) {
            // The copy is taken before field is overwritten; the old mask's id is then set on the
            // copy.
            maskCopy = field?.copy()
            if (maskCopy != null) {
                maskCopy?.id = field?.id ?: 0
            }
            field = value
        }

    /**
     * The copy constructor carries over only blendType; other BlendParameters fields keep their
     * defaults in the copy.
     */
    var blendParams: BlendParameters = BlendParameters()
        private set

    private var gifListPath: String? = ""

    fun setGifListPath(path: String?) {
        gifListPath = path
    }

    /**
     * Goes through the public setter, so trimEnd is reset too: 2500 ms gives intrinsic and trimEnd
     * of 2.5 s.
     */
    fun setIntrinsicDurationMillis(durationMs: Long) {
        intrinsicDuration = durationMs / 1000f
    }

    var engineObject: EMediaObject? = null

    /**
     * Images ignore trim and use their intrinsic duration. Videos use trimEnd - trimStart, falling
     * back to the whole intrinsic length when that span is zero or negative, e.g. trim 3..3 on a
     * 10 s clip gives 10.
     */
    val segmentDuration: Float
        get() = if (this.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            intrinsicDuration
        } else {
            val trimmedDuration = trimEnd - trimStart
            if (trimmedDuration <= 0) {
                intrinsicDuration
            } else {
                trimmedDuration
            }
        }

    /**
     * Playback length after speed: a 6 s segment at speed 1.5 lasts 4 s; speed 0 gives an infinite
     * float.
     */
    val duration: Float
        get() = segmentDuration / speed

    /** 画布大小 */
    private var size: PointF? = null

    fun setSize(size: PointF) {
        this.size = size
    }

    /**
     * Only multiples of 90 are accepted and others are ignored silently. -90 becomes 270 and 450
     * becomes 90, but angles below -360 stay negative, since -450 gives -90.
     */
    fun setRotation(angle: Int): MediaObject {
        if (angle % 90 == 0) rotation = (angle + 360) % 360
        return this
    }

    private var enabled: Boolean = false

    fun setEnabled(enabled: Boolean): MediaObject {
        this.enabled = enabled
        return this
    }

    /**
     * Null or empty input resets the rect to zeros; otherwise only the values are copied in, so
     * the caller may keep changing its own RectF.
     */
    fun setClipRect(rectF: RectF?) {
        if (rectF == null || rectF.isEmpty) {
            clipRect?.set(0f, 0f, 0f, 0f)
        } else {
            clipRect?.set(RectF(rectF)) //defensive copy
        }
    }

    /**
     * Returns a new RectF each time, so callers cannot change the stored rect through it.
     */
    val clipRectCopy: RectF
        get() = RectF(clipRect)

    /**
     * Unlike setRotation, any angle is accepted: 370 becomes 10 and -30 becomes 330.
     */
    fun setShowAngle(angle: Int): MediaObject {
        this.showAngle = (angle + 360) % 360
        return this
    }

    fun setShowRect(rectF: RectF?): MediaObject {
        if (rectF == null || rectF.isEmpty) {
            showRect?.set(0f, 0f, 0f, 0f)
        } else {
            showRect?.set(RectF(rectF)) //defensive copy
        }
        return this
    }

    val showRectCopy: RectF
        get() = RectF(showRect)

    /* 未设置显示区域(空矩形)时为 true */
    val isDefaultRect: Boolean
        get() = showRect?.isEmpty ?: true

    /* showAngle 接近 90° 或 270° 时为 true */
    val isUpright: Boolean
        get() {
            val angle = this.showAngle % 360
            if (Math.abs(angle - 90) <= 45 || Math.abs(angle - 90 - 180) <= 45) {
                return true
            }
            return false
        }

    /**
     * Replaces all groups with a single group built from the list. The cast needs a runtime
     * ArrayList; any other List implementation throws ClassCastException. Null or empty input
     * leaves no groups.
     */
    fun setAnimations(animations: List<AnimationObject>?): MediaObject {
        clearAnimations()
        if (animations != null && animations.isNotEmpty()) {
            animGroups.add(AnimationGroup(animations as ArrayList<AnimationObject>))
        }
        return this
    }

    /**
     * Adds the caller's group objects themselves, not copies, unlike the copy constructor.
     */
    fun setAnimGroups(animGroup: ArrayList<AnimationGroup>?): MediaObject {
        clearAnimations()
        if (animGroup != null && animGroup.size > 0) {
            animGroups.addAll(animGroup)
        }
        return this
    }

    fun clearAnimations(): MediaObject {
        animGroups.clear()
        return this
    }

    /**
     * Delegates to the copy constructor, so id and engineObject keep their defaults in the result.
     */
    fun copy(): MediaObject {
        return MediaObject(this)
    }

    /**
     * Only the path changes; size, rotation and durations come from the source without probing the
     * new file.
     */
    fun copy(newPath: String): MediaObject {
        val mediaObject = copy()
        mediaObject.mediaPath = newPath
        return mediaObject
    }

    fun copyToBasePath(basePath: String): MediaObject? {
        return null
    }

    /**
     * With a null type, a file that MediaMetadataRetriever can open counts as video and anything
     * else as an image; the probe is released on both paths.
     */
    constructor(mediaPath: String, type: MediaType?) : this() {
        this.mediaPath = mediaPath

        mediaType = if (type == null) {
            val probe = MediaMetadataRetriever()
            try {
                probe.setDataSource(mediaPath)
                MediaType.MEDIA_VIDEO_TYPE
            } catch (ex: Exception) {
                MediaType.MEDIA_IMAGE_TYPE
            } finally {
                probe.release()
            }
        } else {
            type
        }

        if (mediaType == MediaType.MEDIA_VIDEO_TYPE) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(mediaPath)

                var tempStr: String?
                /* 通过元数据获取宽高 */
                tempStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                // A missing metadata value parses as 0 instead of failing.
                rawWidth = Integer.parseInt(tempStr ?: "0")

                tempStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                rawHeight = Integer.parseInt(tempStr ?: "0")

                tempStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                //提取时长的数据,注意单位是毫秒,视频播放使用的是秒,这里转为秒,抹去三位数
                val longDura = java.lang.Long.parseLong(tempStr ?: "0")
                // Milliseconds to seconds: 12345 ms becomes 12.345 s.
                intrinsicDurationSeconds = longDura / 1000f
                // With no duration in the metadata, it is estimated as file bytes * 8 * 1000 /
                // bitrate with long division, then / 1000f: 1,000,000 bytes at 800,000 bps gives
                // 10 s. A zero bitrate throws ArithmeticException, which the catch below handles.
                if (intrinsicDuration == 0f) {
                    //提取码率数据,bps
                    tempStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
                    val bitrateValue = java.lang.Long.parseLong(tempStr ?: "0")
                    intrinsicDurationSeconds =
                            File(mediaPath).length() * 8 * 1000 / bitrateValue / 1000f
                }

                tempStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                rotation = Integer.parseInt(tempStr ?: "0")
                // Needed because the backing field was written directly, which does not update
                // trimEnd.
                trimEnd = intrinsicDuration
                retriever.release()
            } catch (e: Exception) {
                retriever.release()
                return
            }
            // Reached only when probing succeeded; a zero or negative length rejects the file.
            if (intrinsicDuration <= 0) {
                throw InvalidArgumentException("$mediaPath IntrinsicDuration Error")
            }
        } else {
            // inJustDecodeBounds reads only the header; if decoding fails, BitmapFactory reports
            // -1 for outWidth and outHeight.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(mediaPath, options)

            rawWidth = options.outWidth
            rawHeight = options.outHeight

            intrinsicDurationSeconds = 0f
            rotation = VirtualUtils.getExifRotation(mediaPath)

            // Either the extension (case-sensitive) or the decoded MIME type marks the image as
            // GIF.
            gif = mediaPath.endsWith(".gif") || "image/gif" == options.outMimeType
            if (gif || mediaPath.endsWith(".webp")) {
                //gif 或 webp 默认清除动画
                clearImageAnimation = true
            }

            // Still images get a default length of 4 s, with trimEnd set to match.
            if (!gif) {
                intrinsicDurationSeconds = 4f
                trimEnd = 4f
            } else if (intrinsicDuration < 0.1f) {
                try {
                    val file = File(mediaPath)
                    val movie = GifDrawable(file)
                    intrinsicDurationSeconds = (movie.duration / 1000f)
                    trimEnd = intrinsicDuration
                    movie.recycle()

                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    intrinsicDurationSeconds = 1f
                    trimEnd = intrinsicDuration
                }
            }
        }
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel. Enum
     * ordinals outside the current range leave the defaults in place.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        pitch = parcel.readFloat()
        enabled = parcel.readByte() != 0.toByte()
        normRect = parcel.readParcelable(RectF::class.java.classLoader)
        mediaPath = parcel.readString()
        rawHeight = parcel.readInt()
        rawWidth = parcel.readInt()
        mixFactor = parcel.readInt()
        hidden = parcel.readByte() != 0.toByte()
        speed = parcel.readFloat()
        trimStart = parcel.readFloat()
        trimEnd = parcel.readFloat()
        intrinsicDurationSeconds = parcel.readFloat()
        alpha = parcel.readFloat()
        clearImageAnimation = parcel.readByte() != 0.toByte()
        defaultImageScaleOffset = parcel.readFloat()
        offsetX = parcel.readFloat()
        offsetY = parcel.readFloat()
        clipRect = parcel.readParcelable(RectF::class.java.classLoader)
        showRect = parcel.readParcelable(RectF::class.java.classLoader)
        rotation = parcel.readInt()
        showAngle = parcel.readInt()
        filterObject = parcel.readParcelable(FilterObject::class.java.classLoader)
        gif = parcel.readByte() != 0.toByte()
        endTime = parcel.readFloat()
        startTime = parcel.readFloat()
        adjustObject = parcel.readParcelable(AdjustObject::class.java.classLoader)
        val mediaTypeIdx = parcel.readInt()
        if (mediaTypeIdx >= 0 && mediaTypeIdx < MediaType.values().size) {
            mediaType = MediaType.values()[mediaTypeIdx]
        }
        val flipTypeIdx = parcel.readInt()
        if (flipTypeIdx >= 0 && flipTypeIdx < FlipType.values().size) {
            flipType = FlipType.values()[flipTypeIdx]
        }
        val musicFilterIdx = parcel.readInt()
        if (musicFilterIdx >= 0 && musicFilterIdx < MusicFilterType.values().size) {
            musicFilter = MusicFilterType.values()[musicFilterIdx]
        }
        // The cast throws if the parcel held null for blendParams.
        blendParams = parcel.readParcelable(BlendParameters::class.java.classLoader) as BlendParameters
        // Goes through the mask setter; the previous value is null here, so maskCopy stays null.
        mask = parcel.readParcelable(MaskObject::class.java.classLoader)
        cutoutObject = parcel.readParcelable(CutoutObject::class.java.classLoader)
        beautyObject = parcel.readParcelable(BeautyObject::class.java.classLoader)
        size = parcel.readParcelable(PointF::class.java.classLoader)

        // The class name is only used to find a class loader for the tag; the "empty" marker or an
        // empty string means no tag was written.
        val className = parcel.readString()
        tag = if (className == emptyTag || TextUtils.isEmpty(className)) {
            null
        } else {
            val clz = Class.forName(className.toString())
            parcel.readParcelable<Parcelable>(clz.classLoader)
        }
        gifListPath = parcel.readString()
    }

    /**
     * Rects get new instances and effect objects and animation groups get copy() results, while
     * tag, sourceTag and size are shared with other by reference.
     */
    constructor(other: MediaObject) : this() {
        mediaPath = other.mediaPath
        mediaType = other.mediaType
        intrinsicDurationSeconds = other.intrinsicDuration
        rawWidth = other.rawWidth
        rawHeight = other.rawHeight
        showAngle = other.showAngle
        alpha = other.alpha
        rotation = other.rotation
        animGroups = ArrayList()
        other.animGroups.forEach {
            animGroups.add(it.copy())
        }
        showAngle = other.showAngle
        aspectFitMode = other.aspectFitMode
        offsetX = other.offsetX
        offsetY = other.offsetY
        hidden = other.hidden
        clipRect = RectF(other.clipRect)
        normRect = RectF(other.normRect)
        flipType = other.flipType
        enabled = other.enabled
        clearImageAnimation = other.clearImageAnimation
        defaultImageScaleOffset = other.defaultImageScaleOffset
        isDefaultImageDuration = other.isDefaultImageDuration
        isCustomDuration = other.isCustomDuration
        gif = other.gif
        mixFactor = other.mixFactor
        fadeInDuration = other.fadeInDuration
        fadeOutDuration = other.fadeOutDuration
        musicFilter = other.musicFilterType
        pitch = other.pitch
        showRect = RectF(other.showRect)
        speed = other.speed
        tag = other.tag
        sourceTag = other.sourceTag
        startTime = other.startTime
        endTime = other.endTime
        trimEnd = other.trimEnd
        trimStart = other.trimStart
        size = other.size
        gifListPath = other.gifListPath
        blendParams.blendType = other.blendParams.blendType

        val otherMask = other.mask
        if (otherMask != null) {
            mask = otherMask.copy()
        }

        val otherBeauty = other.beautyObject
        if (otherBeauty != null) {
            beautyObject = otherBeauty.copy()
        }

        val otherCutout = other.cutoutObject
        if (otherCutout != null) {
            cutoutObject = otherCutout.copy()
        }

        val otherAdjust = other.adjustObject
        if (otherAdjust != null) {
            adjustObject = otherAdjust.copy()
        }

        val otherFilter = other.filterObject
        if (otherFilter != null) {
            filterObject = otherFilter.copy()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Enums are stored by ordinal, so reordering MediaType, FlipType or MusicFilterType constants
     * changes how existing parcels are read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeFloat(pitch)
        dest.writeByte((if (enabled) 1 else 0).toByte())
        dest.writeParcelable(normRect, flags)
        dest.writeString(mediaPath)
        dest.writeInt(rawHeight)
        dest.writeInt(rawWidth)
        dest.writeInt(mixFactor)
        dest.writeByte((if (hidden) 1 else 0).toByte())
        dest.writeFloat(speed)
        dest.writeFloat(trimStart)
        dest.writeFloat(trimEnd)
        dest.writeFloat(intrinsicDuration)
        dest.writeFloat(alpha)
        dest.writeByte((if (clearImageAnimation) 1 else 0).toByte())
        dest.writeFloat(defaultImageScaleOffset)
        dest.writeFloat(offsetX)
        dest.writeFloat(offsetY)
        dest.writeParcelable(clipRect, flags)
        dest.writeParcelable(showRect, flags)
        dest.writeInt(rotation)
        dest.writeInt(showAngle)
        dest.writeParcelable(filterObject, flags)
        dest.writeByte((if (gif) 1 else 0).toByte())
        dest.writeFloat(endTime)
        dest.writeFloat(startTime)
        dest.writeParcelable(adjustObject, flags)
        dest.writeInt(mediaType.ordinal)
        dest.writeInt(flipType.ordinal)
        dest.writeInt(musicFilterType.ordinal)
        dest.writeParcelable(blendParams, flags)
        dest.writeParcelable(mask, flags)
        dest.writeParcelable(cutoutObject, flags)
        dest.writeParcelable(beautyObject, flags)
        dest.writeParcelable(size, flags)
        // The class name or the "empty" marker comes first so the reader knows whether a
        // Parcelable tag follows.
        dest.writeString(if (tag is Parcelable) tag!!::class.java.name else emptyTag)
        val tag = tag
        if (tag is Parcelable) {
            dest.writeParcelable(tag, flags)
        }
        dest.writeString(gifListPath)
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<MediaObject> {

        /**
         * Exposed as a static Java method; it forwards its arguments to MiscUtils.setScaledRect
         * with the last flag fixed to true.
         */
        @JvmStatic
        fun getClipSrcRect(mediaWidth: Int, mediaHeight: Int, clipScale: Float, rectCliped: Rect) {
            MiscUtils.setScaledRect(clipScale, mediaWidth, mediaHeight, rectCliped, true)
        }

        override fun createFromParcel(parcel: Parcel): MediaObject {
            return MediaObject(parcel)
        }

        /**
         * Required by Parcelable.Creator; the array starts filled with nulls.
         */
        override fun newArray(size: Int): Array<MediaObject?> {
            return arrayOfNulls(size)
        }
    }
}
