/*
 * Turns an editing session into engine layers and shader functions under one FCompositionLayer:
 * scenes, picture-in-picture media, overlays, text, watermark and music each get a layer or a
 * shader function in a fixed stack. Each add method stores its model in objectList, builds an
 * engine object and handler, and writes the layer or function id back onto the model. It then
 * registers the pair with functionDataMange, and the matching update and remove methods resolve
 * that id through it. Edits either mutate an existing handler and call refresh, or call rebuild,
 * which runs VirtualVideoInsideBuild on a pool thread with the current playback position. buildAt,
 * buildSnapshot and export must set the composition and music on the engine and lay out scenes
 * through recreateScenes before rendering. The resetting and updating flags gate building and
 * refreshing across these paths.
 */
package com.cylerix.core

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import app.editor.log.FileUtils2
import app.editor.log.UiLogger
import app.ffmpeg.MediaEditor
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.cache.FunctionDataMange
import com.cylerix.core.codec.SnapshotHandler
import com.cylerix.core.exception.InvalidArgumentException
import com.cylerix.core.listener.ExportListener
import com.cylerix.core.listener.VirtualListener
import com.cylerix.core.models.BlendParameters
import com.cylerix.core.models.ExportConfig
import com.cylerix.core.models.media.CaptionLiteObject
import com.cylerix.core.models.media.CaptionObject
import com.cylerix.core.models.media.FrameInfo
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Music
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.media.WatermarkObject
import com.cylerix.core.models.shader.AdjustObject
import com.cylerix.core.models.shader.EffectObject
import com.cylerix.core.models.shader.FilterObject
import com.cylerix.core.models.shader.MosaicObject
import com.cylerix.core.models.type.BlendType
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.models.type.TransitionType
import com.alvaza.models.BlendEffectObject.EffectObjectType
import com.cylerix.core.template.model.BlendEffectObject
import com.cylerix.core.template.model.TemplateInfo
import com.cylerix.core.template.model.TemplateObject
import com.cylerix.core.utils.MiscUtils
import com.cylerix.core.utils.VirtualUtils
import com.syvitia.video.ae.template.api.layer.ETemplateLayer
import com.syvitia.video.ae.template.api.model.ETemplateConfig
import com.syvitia.video.framework.api.FAudioPlayer
import com.syvitia.video.framework.api.FEngine
import com.syvitia.video.framework.api.layer.FCanvasLayer
import com.syvitia.video.framework.api.layer.FCompositionLayer
import com.syvitia.video.framework.api.layer.FImageLayer
import com.syvitia.video.framework.api.layer.FLayerGroup
import com.syvitia.video.framework.api.layer.FMediaLayer
import com.syvitia.video.framework.api.layer.FMusicLayer
import com.syvitia.video.framework.api.layer.FShaderLayer
import com.syvitia.video.framework.api.layer.FVideoLayer
import com.syvitia.video.framework.api.model.BlendFactorType
import com.syvitia.video.framework.api.model.CoverInfo
import com.syvitia.video.framework.api.shader.FFactorBlendShader
import com.syvitia.video.premiere.api.function.IFunction
import com.syvitia.video.premiere.api.function.impl.audio.EPcm
import com.syvitia.video.premiere.api.function.impl.blend.ECommonBlend
import com.syvitia.video.premiere.api.function.impl.media.ECaption
import com.syvitia.video.premiere.api.function.impl.media.EGif
import com.syvitia.video.premiere.api.function.impl.media.EMatrix
import com.syvitia.video.premiere.api.function.impl.media.ESticker
import com.syvitia.video.premiere.api.function.impl.media.EWatermark
import com.syvitia.video.premiere.api.function.impl.shader.EAdjust
import com.syvitia.video.premiere.api.function.impl.shader.EBackground
import com.syvitia.video.premiere.api.function.impl.shader.EBeauty
import com.syvitia.video.premiere.api.function.impl.shader.ECenterCrop
import com.syvitia.video.premiere.api.function.impl.shader.ECutout
import com.syvitia.video.premiere.api.function.impl.shader.EEffect
import com.syvitia.video.premiere.api.function.impl.shader.ELutFilter
import com.syvitia.video.premiere.api.function.impl.shader.EMask
import com.syvitia.video.premiere.api.function.impl.shader.EMaskFilter
import com.syvitia.video.premiere.api.function.impl.shader.EMosaic
import com.syvitia.video.premiere.api.function.impl.shader.ETransition
import com.syvitia.video.premiere.api.layer.ETransitionLayer
import com.syvitia.video.premiere.api.model.EBeautyObject
import com.syvitia.video.premiere.api.model.ECutoutObject
import com.syvitia.video.premiere.api.model.EMediaObject
import com.syvitia.video.premiere.api.model.EMosaicObject
import com.syvitia.video.premiere.api.model.EMusic
import com.syvitia.video.premiere.api.model.EStickerObject
import com.syvitia.video.premiere.api.model.ETransitionObject
import com.syvitia.video.premiere.api.model.caption.ECaptionObject
import com.syvitia.video.premiere.api.model.type.EAspectRatioFitMode
import com.syvitia.video.premiere.api.model.type.ECommonBlendType
import com.syvitia.video.premiere.api.model.type.EMediaType
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Implements VirtualListener and is passed to the view in buildAt, so the view can query
 * readiness, template mode, the scenes and the engine.
 */
class VirtualVideo : VirtualListener {
    val logTag = "VirtualVideo"
    /**
     * One engine for the object's lifetime; initLayers, buildAt, buildSnapshot and export point it
     * at the current composition layer again rather than creating a new engine.
     */
    private val engine = FEngine()
    /**
     * The lateinit layer fields are all assigned in initLayers, which init calls before anything
     * else, so they are set before any other method can run.
     */
    lateinit var filterLayers: FShaderLayer
    lateinit var effectLayers: FShaderLayer
    lateinit var pipLayers: FLayerGroup
    /**
     * Scene order decides both the back-to-back timeline positions built in recreateScenes and
     * which scene applyTransition treats as the next one.
     */
    private val sceneList = ArrayList<Scene>()
    /**
     * Holds every model passed through an add method, without duplicates; updateAllObjects walks
     * it and dispatches each entry by type.
     */
    internal val objectList = ArrayList<Parcelable>()
    /**
     * Registry that maps the ids written onto models to their function handlers and layers; built
     * in init with a listener that points back into this class.
     */
    lateinit var functionDataMange: FunctionDataMange
    /**
     * Set by setCover, read by export to attach cover info, and cleared by clearAll.
     */
    var coverObject: CaptionLiteObject? = null
    var videoView: VirtualVideoView? = null
    lateinit var wordLayers: FLayerGroup
    lateinit var stickerLayers: FLayerGroup
    lateinit var mosaicLayers: FShaderLayer
    /**
     * Replaced on every initLayers call; any layer added to the previous instance is no longer
     * part of the composition the engine renders.
     */
    var compositionLayer = FCompositionLayer()
    lateinit var backgroundLayers: FLayerGroup
    lateinit var sceneLayers: FLayerGroup
    lateinit var transitionLayers: ETransitionLayer
    lateinit var watermarkLayers: FLayerGroup
    /**
     * A val that initLayers and clearMusic empty in place, so the same list object is the one
     * handed to engine.setMusicList and to FAudioPlayer.
     */
    val musicLayers = ArrayList<FMusicLayer>()

    /**
     * True while a reset is in progress; isReady reports its negation, and buildAt, buildSnapshot
     * and recreateScenes return early while it is set.
     */
    var resetting = false
    /**
     * Raised for the duration of updateAllObjects so that the refresh calls inside each update
     * method do nothing, leaving at most one engine refresh at the end.
     */
    private var updating = false
    /**
     * Only applyTemplate sets this; neither reset nor clearAll clears it.
     */
    private var templateMode = false

    /**
     * initLayers must run before functionDataMange is built, because the listener's findLayer
     * returns the layer fields that initLayers assigns. Through the listener the registry can
     * request a refresh when its layers change and ask which composition layer a function belongs
     * to.
     */
    init {
        initLayers()
        functionDataMange = FunctionDataMange(
            object : FunctionDataMange.LayerListener {
                override fun onLayersChanged() {
                    refresh()
                }

                override fun findLayer(function: IFunction): FShaderLayer {
                    return this@VirtualVideo.findLayer(function)
                }
            })
    }

    override fun isReady(): Boolean {
        return !resetting
    }

    override fun isTemplateMode(): Boolean {
        return templateMode
    }

    /**
     * Both getters return the live list, not a copy, so callers see and can change the same scenes
     * that recreateScenes and applyTransition read.
     */
    override fun getSceneList(): ArrayList<Scene> {
        return sceneList
    }

    override fun getScenes(): ArrayList<Scene> {
        return sceneList
    }

    /**
     * The three scene mutators take the instance lock, the same one held by buildSnapshot,
     * resetWithCallback and recreateScenes; the getters do not take it.
     */
    @Synchronized
    fun removeScene(scene: Scene) {
        sceneList.remove(scene)
    }

    @Synchronized
    fun addScene(scene: Scene) {
        sceneList.add(scene)
    }

    @Synchronized
    fun insertScene(scene: Scene, index: Int) {
        sceneList.add(index, scene)
    }

    /**
     * Creates a music layer with an EPcm handler for its audio and copies the timeline range,
     * speed and start time from the engine model. It then gives the model and the EMusic the layer
     * id, so updateMusic can find the handler by music.id. The layer only joins musicLayers; the
     * engine sees it at the next setMusicList call in buildAt, buildSnapshot or export, and no
     * refresh is made here.
     */
    fun addMusic(music: Music) {
        addObject(music)
        val eMusic: EMusic = music.toEMusic()
        val musicLayer = FMusicLayer(music.musicPath)
        val handler = EPcm(eMusic)
        musicLayer.setPcmTransformer(handler.pcmTransformer)
        musicLayer.setTimelineRange(eMusic.timelineFrom, eMusic.timelineTo)
        musicLayer.setSpeed(eMusic.speed)
        musicLayer.setStartTime(eMusic.startTime)
        music.setId(musicLayer.id)
        eMusic.setId(musicLayer.id)
        functionDataMange.registerFunction(handler)
        musicLayers.add(musicLayer)
    }

    fun updateMusic(music: Music) {
        // Music that was never added has no handler under its id, and the method then does
        // nothing; a handler of another class would make the cast to EPcm throw
        // ClassCastException.
        val function: IFunction? = functionDataMange.getFunction(music.id)
        if (function != null) {
            val musicHandler = function as EPcm
            val eMusic = musicHandler.eMusic
            musicHandler.setMusic(music.applyTo(eMusic))
            refresh()
        }
    }

    /**
     * Global adjust that is stored and attached without a refresh.
     */
    fun addAdjust(adjust: AdjustObject) {
        addAdjustLayer(adjust, false)
    }

    /**
     * The model id comes from the engine adjust object, and applyShaderFunction places the shaders
     * in the layer that findLayer picks for EAdjust, which is the global filterLayers; rebuild
     * only controls whether refresh follows.
     */
    fun addAdjustLayer(adjust: AdjustObject, rebuild: Boolean) {
        addObject(adjust)
        val eAdjustObject = adjust.toEAdjustObject()
        val adjustFunction = EAdjust(eAdjustObject)
        adjust.id = eAdjustObject.id
        functionDataMange.applyShaderFunction(adjustFunction)
        if (rebuild) {
            refresh()
        }
    }

    /**
     * Per-media adjust update. With no handler under the adjust id, it delegates to
     * updateAdjustLayer to attach a fresh one. Otherwise it pushes the model into the existing
     * engine object and asks the handler for shaders over the media layer's own timeline range. It
     * adds any returned shaders to that layer and removes those the handler lists in
     * needRemoveShaders, then refreshes.
     */
    fun updateAdjust(mediaObject: MediaObject) {
        mediaObject.adjustObject ?: return
        val adjust = mediaObject.adjustObject!!
        val adjustFunction = functionDataMange.getFunction(adjust.id)
        if (adjustFunction == null) {
            updateAdjustLayer(mediaObject, false)
        } else {
            val adjustHandler = adjustFunction as EAdjust
            val sourceFunction = functionDataMange.getFunction(mediaObject.id)
            if (sourceFunction == null) {
                // shouldAbort always returns true, so a media object without a registered function
                // ends the method here, before any engine object changes.
                if (shouldAbort()) return
            }

            mediaObject.adjustObject!!.applyTo(adjustHandler.eAdjustObject)
            // A media without a registered layer returns here without refreshing, even though the
            // engine adjust object was already updated on the line above.
            val filterLayer =
                functionDataMange.getLayer(sourceFunction?.functionId) ?: return
            val shaders = adjustHandler.update(filterLayer.timelineFrom, filterLayer.timelineTo)
            if (shaders != null && !shaders.isEmpty()) {
                filterLayer.addShaders(shaders)
                UiLogger.logDebug(logTag, "updateAdjust add shaders")
            }
            if (adjustHandler.needRemoveShaders.size > 0) {
                UiLogger.logDebug(
                    logTag,
                    "updateAdjust remove shaders:" + adjustHandler.needRemoveShaders.size
                )
            }
            functionDataMange.removeShaders(
                sourceFunction!!,
                adjustHandler.needRemoveShaders
            )
        }
        refresh()
    }

    /**
     * Global counterpart of updateAdjust: the range comes from the adjust's own timelineStart and
     * timelineEnd, and shaders are added and removed through the adjust handler itself rather than
     * through a media layer; an unknown id adds the adjust instead.
     */
    fun updateAdjustObject(adjust: AdjustObject) {
        val adjustFunction = functionDataMange.getFunction(adjust.id)
        if (adjustFunction == null) {
            addAdjust(adjust)
        } else {
            val adjustHandler = adjustFunction as EAdjust
            adjust.applyTo(adjustHandler.eAdjustObject)
            val shaders = adjustHandler.update(adjust.timelineStart, adjust.timelineEnd)
            if (shaders != null && !shaders.isEmpty()) {
                functionDataMange.addShaders(adjustHandler, shaders)
            }
            functionDataMange.removeShaders(adjustHandler, adjustHandler.needRemoveShaders)
        }
        refresh()
    }

    /**
     * Builds a new EAdjust for the media and attaches its shaders to the media's own layer,
     * overwriting the adjust model's id with the new function id. Each call creates another
     * handler rather than updating an existing one. A media without a registered function returns
     * early through shouldAbort.
     */
    fun updateAdjustLayer(mediaObject: MediaObject, rebuild: Boolean) {
        mediaObject.adjustObject ?: return
        val source = functionDataMange.getFunction(mediaObject.id)
        if (source == null) {
            if (shouldAbort()) return
        } else {
            val adjustObject = mediaObject.adjustObject!!
            val objFilter = adjustObject.toEAdjustObject()
            val adjustFunction = EAdjust(objFilter)
            adjustObject.id = adjustFunction.functionId
            val filterLayer =
                functionDataMange.getLayer(source.functionId)
            if (filterLayer != null) {
                functionDataMange.applyShaders(adjustFunction, filterLayer)
            }
        }

        if (rebuild) {
            refresh()
        }
    }

    /**
     * Detaches the adjust shaders from the media's function but keeps adjustObject and its id on
     * the model, and does not refresh.
     */
    fun unlinkAdjust(mediaObject: MediaObject) {
        mediaObject.adjustObject ?: return
        val source = functionDataMange.getFunction(mediaObject.id)
        if (source != null) {
            val adjustFunction = functionDataMange.getFunction(mediaObject.adjustObject!!.id)
            if (adjustFunction != null) {
                functionDataMange.removeShader(source, adjustFunction)
            }
        }
    }

    /**
     * Acts only when a handler is registered under the id; it then drops all shaders of that
     * function, zeroes the model id and removes the model from objectList, all without a refresh.
     */
    fun removeAdjust(adjust: AdjustObject) {
        val function = functionDataMange.getFunction(adjust.id)
        if (function != null) {
            functionDataMange.removeAllShaders(function)
            adjust.id = 0
            removeObject(adjust)
        }
    }

    /**
     * Replaces the engine's cover layer with a still image shown over the cover's start to end
     * range, rotated by cover.angle and kept at its aspect ratio; export later reads coverObject
     * to build the cover info.
     */
    fun setCover(cover: CaptionLiteObject) {
        coverObject = cover
        val coverLayer = FImageLayer(cover.path)
        val mediaObject = EMediaObject(EMediaType.MEDIA_IMAGE_TYPE, cover.path)
        mediaObject.setShowAngle(cover.angle)
        mediaObject.setAspectRatioFitMode(EAspectRatioFitMode.KEEP_ASPECTRATIO)
        val matrix = EMatrix(mediaObject)
        coverLayer.setMatrixDrawer(matrix.matrixDrawer)
        coverLayer.setTimelineRange(cover.startTime, cover.endTime)
        engine.setCoverLayer(coverLayer)
    }

    /**
     * Builds a fresh layer stack and hands it to the engine; the addLayer order below fixes the
     * stacking of the groups. findLayer routes functions into these same fields, so anything
     * attached to the previous stack is not part of the new composition. functionDataMange is not
     * cleared here; clearAll does that separately.
     */
    fun initLayers() {
        compositionLayer = FCompositionLayer()
        //背景 最底层
        backgroundLayers = FLayerGroup()
        //场景
        sceneLayers = FLayerGroup()
        // The transition layer wraps sceneLayers, so it can only be built after sceneLayers is
        // assigned; building it earlier would read an uninitialized lateinit field and throw.
        transitionLayers = ETransitionLayer(sceneLayers)
        //global filter
        filterLayers = FShaderLayer()
        //画中画
        pipLayers = FLayerGroup()
        //global effect
        effectLayers = FShaderLayer()
        //马赛克
        mosaicLayers = FShaderLayer()
        //贴纸
        stickerLayers = FLayerGroup()
        //文字
        wordLayers = FLayerGroup()
        //水印
        watermarkLayers = FLayerGroup()

        engine.setCompositionLayer(compositionLayer)
        compositionLayer.addLayer(backgroundLayers)
        compositionLayer.addLayer(sceneLayers)
        compositionLayer.addLayer(transitionLayers)
        compositionLayer.addLayer(filterLayers)
        compositionLayer.addLayer(effectLayers)
        compositionLayer.addLayer(pipLayers)
        compositionLayer.addLayer(mosaicLayers)
        compositionLayer.addLayer(stickerLayers)
        compositionLayer.addLayer(wordLayers)
        compositionLayer.addLayer(watermarkLayers)
        // musicLayers is a val, so it is emptied in place; music added before this call has to be
        // added again to be heard.
        musicLayers.clear()
    }

    /**
     * Returns the layer group that hosts the given function.
     */
    fun findLayer(function: IFunction): FShaderLayer {
        // An EMatrix goes to pipLayers or sceneLayers according to its PIP flag, and EAdjust and
        // ELutFilter share filterLayers. Any function type not listed throws
        // InvalidArgumentException, so only the listed kinds may be routed through here.
        return when (function) {
            is EMatrix -> if (function.isPIP) pipLayers else sceneLayers
            is EMosaic -> mosaicLayers
            is ESticker -> stickerLayers
            is ECaption -> wordLayers
            is EWatermark -> watermarkLayers
            is EAdjust -> filterLayers
            is ELutFilter -> filterLayers
            is EEffect -> effectLayers
            is ETransition -> transitionLayers
            else -> throw InvalidArgumentException("\u8865\u5145\u5bf9\u5e94\u5408\u6210\u5c42\uff01\uff01\uff01\uff01\uff01")
        }
    }

    override fun getEngine(): FEngine {
        return engine
    }

    /**
     * Swaps the model at the same index and schedules a rebuild; an old object that was never
     * stored falls back to addMedia instead. The old model's id and layer are not touched here.
     */
    fun replaceObject(oldObject: MediaObject, newObject: MediaObject) {
        val index = objectList.indexOf(oldObject)
        if (index == -1) {
            addMedia(newObject)
        } else {
            objectList[index] = newObject
            rebuild(true)
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getObjectList(): ArrayList<Parcelable> {
        return objectList
    }

    fun removeObject(obj: Parcelable) {
        objectList.remove(obj)
    }

    /**
     * Duplicates are detected by equals through indexOf, so adding the same model twice keeps a
     * single entry; each check is a linear scan.
     */
    fun addObject(obj: Parcelable) {
        if (objectList.indexOf(obj) == -1) {
            objectList.add(obj)
        }
    }

    /**
     * A sticker with no frames gets its own path as frame 0 when that file exists; otherwise it
     * continues with an empty frame list. Drawing runs through a canvas layer whose id becomes the
     * sticker id, and attachShaderLayer registers the layer with its handler so later lookups by
     * id succeed. No refresh is made here.
     */
    fun addSticker(liteObject: CaptionLiteObject) {
        Log.i(logTag, "addSticker")
        addObject(liteObject)
        if (liteObject.frames.size == 0) {
            if (FileUtils2.pathExists(liteObject.path)) {
                val frameInfo = FrameInfo(0, liteObject.path)
                liteObject.frames.add(frameInfo)
            }
        }
        val eStickerObject: EStickerObject = liteObject.toEStickerObject()
        val handler = ESticker(eStickerObject)
        val layer = FCanvasLayer()
        layer.setCanvasDrawer(handler.canvasDrawer)
        layer.setDefaultBlendShader()
        layer.setTimelineRange(liteObject.startTime, liteObject.endTime)
        eStickerObject.setLayerId(layer.id)
        liteObject.id = layer.id
        functionDataMange.attachShaderLayer(layer, handler)
    }

    /**
     * For a known sticker, the new time range is set on the layer at once, while the content
     * change is queued with runOnDraw so StickerUpdateTask applies it at the layer's next draw;
     * Ref.ObjectRef is only a holder for the function. An unknown id adds the sticker instead, and
     * both paths refresh.
     */
    fun updateSticker(liteObject: CaptionLiteObject) {
        Log.i(logTag, "updateSticker")
        val function = functionDataMange.getFunction(liteObject.id)
        if (function == null) {
            addSticker(liteObject)
        } else {
            val layer = functionDataMange.getLayer(function.functionId)
            layer?.setTimelineRange(liteObject.startTime, liteObject.endTime)
            layer?.runOnDraw(StickerUpdateTask(Ref.ObjectRef<IFunction?>().also { it.element = function }, liteObject))
        }
        refresh()
    }

    /**
     * Accepts null. The model leaves objectList even when no handler is registered, but the layer
     * is removed and the id zeroed only when one is found.
     */
    fun removeSticker(sticker: CaptionLiteObject?) {
        Log.i(logTag, "removeSticker start")
        sticker ?: return
        removeObject(sticker)
        val handler = functionDataMange.getFunction(sticker.id)
        if (handler != null) {
            functionDataMange.removeLayer(handler)
            sticker.id = 0
            Log.i(logTag, "removeSticker end")
        }
    }

    /**
     * A null refreshNow means addCaptionLayer neither refreshes nor rebuilds.
     */
    fun addCaption(captionObject: CaptionObject) {
        addCaptionLayer(captionObject, null)
    }

    /**
     * Builds the engine model, video layer, matrix drawer and EPcm audio handler for a clip and
     * returns them as engine object, matrix function and layer. The layer id is written onto both
     * the engine object and the model. EPcm is registered as a child of the layer id, which is
     * where updateAudioSource later finds it. mediaPath!! relies on the caller having checked the
     * path, as createLayerTriple does. trimStart is scaled by 1000, so 1.5 becomes a start time of
     * 1500.
     */
    fun createVideoLayer(media: MediaObject): Triple<EMediaObject, IFunction, FShaderLayer> {
        val mediaObject = EMediaObject(EMediaType.MEDIA_VIDEO_TYPE, media.mediaPath)
        media.applyToEngineObject(mediaObject)
        val videoLayer = FVideoLayer(media.mediaPath!!)
        mediaObject.setId(videoLayer.id)
        media.id = videoLayer.id
        val matrixHandler = EMatrix(mediaObject)
        videoLayer.setMatrixDrawer(matrixHandler.matrixDrawer)
        val handler = EPcm(mediaObject)
        videoLayer.setPcmTransformer(handler.pcmTransformer)
        functionDataMange.addChildFunction(videoLayer.id, handler)
        videoLayer.setStartTime((media.trimStart * 1000).toLong())
        videoLayer.setSpeed(media.speed)
        return Triple(mediaObject, matrixHandler, videoLayer)
    }

    /**
     * A GIF gets an image-typed engine model but a canvas layer that EGif draws into. EGif is
     * registered as a child of the layer id, so the returned triple carries the EMatrix function,
     * as it does for videos and images.
     */
    fun createGifLayer(media: MediaObject): Triple<EMediaObject, IFunction, FShaderLayer> {
        val mediaObject = EMediaObject(EMediaType.MEDIA_IMAGE_TYPE, media.mediaPath)
        media.applyToEngineObject(mediaObject)
        val videoLayer = FCanvasLayer()
        mediaObject.setId(videoLayer.id)
        media.id = videoLayer.id

        val handler = EGif(mediaObject)
        videoLayer.setCanvasDrawer(handler.canvasDrawer)
        functionDataMange.addChildFunction(videoLayer.id, handler)

        val matrixHandler = EMatrix(mediaObject)
        videoLayer.setMatrixDrawer(matrixHandler.matrixDrawer)
        return Triple(mediaObject, matrixHandler, videoLayer)
    }

    /**
     * Repeats the path check itself and returns null for a missing file, so it can also be called
     * without createLayerTriple.
     */
    fun createImageLayer(media: MediaObject): Triple<EMediaObject, IFunction, FShaderLayer>? {
        if (!FileUtils2.pathExists(media.mediaPath)) {
            return null
        }
        val mediaObject = EMediaObject(EMediaType.MEDIA_IMAGE_TYPE, media.mediaPath)
        media.applyToEngineObject(mediaObject)
        val imageLayer = FImageLayer(media.mediaPath!!)
        mediaObject.setId(imageLayer.id)
        media.id = imageLayer.id
        val matrixHandler = EMatrix(mediaObject)
        imageLayer.setMatrixDrawer(matrixHandler.matrixDrawer)
        return Triple(mediaObject, matrixHandler, imageLayer)
    }

    /**
     * Acts only when the media has both a layer and a function. A still image whose end, scaled by
     * 1000, does not pass the total from VirtualUtils.getTotalDuration has only its layer removed,
     * with no rebuild. Anything else zeroes the id and schedules a rebuild without calling
     * removeLayer. For example, an image with endTime 4.0 against a total of 10000 gives 4000 <=
     * 10000 and takes the in-place path. Despite its name, a true needRebuild selects the path
     * that does not rebuild.
     */
    fun removeMediaLayer(mediaObject: MediaObject) {
        removeObject(mediaObject)
        val layer: FShaderLayer? = functionDataMange.getLayer(mediaObject.id)
        if (layer != null) {
            val function = functionDataMange.getFunction(mediaObject.id)
            if (function != null) {
                val duration =
                    VirtualUtils.getTotalDuration(compositionLayer, musicLayers, layer)
                val needRebuild =
                    (mediaObject.endTime * 1000 <= duration && mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE)
                mediaObject.id = 0
                if (needRebuild) {
                    functionDataMange.removeLayer(function)
                } else {
                    rebuild(true)
                }
            }
        }
    }

    /**
     * Stores and attaches the mosaic without a refresh.
     */
    fun addMosaic(mosaicObject: MosaicObject) {
        addMosaicLayer(mosaicObject, false)
    }

    /**
     * The model id is taken from the engine mosaic object, and applyShaderFunction places the
     * shaders in mosaicLayers, the layer findLayer picks for EMosaic.
     */
    fun addMosaicLayer(mosaicObject: MosaicObject, rebuild: Boolean) {
        addObject(mosaicObject)
        val eMosaicObject: EMosaicObject = mosaicObject.toEMosaicObject()
        val handler = EMosaic(eMosaicObject)
        mosaicObject.id = eMosaicObject.id
        functionDataMange.applyShaderFunction(handler)
        if (rebuild) {
            refresh()
        }
    }

    /**
     * An unknown id adds the mosaic; a known one copies the model into the existing engine object
     * and lets the handler rebuild its shaders. Both paths refresh.
     */
    fun updateMosaic(mosaicObject: MosaicObject) {
        val sourceFunction = functionDataMange.getFunction(mosaicObject.id)
        if (sourceFunction == null) {
            addMosaic(mosaicObject)
        } else {
            val mosaicHandler = sourceFunction as EMosaic
            mosaicObject.fillEMosaicObject(mosaicHandler.mosaicObject)
            mosaicHandler.update()
        }
        refresh()
    }

    /**
     * Acts only when a handler is registered: it drops all the function's shaders, zeroes the id
     * and removes the model from objectList, without a refresh.
     */
    fun removeMosaic(mosaicObject: MosaicObject) {
        val function = functionDataMange.getFunction(mosaicObject.id)
        if (function != null) {
            functionDataMange.removeAllShaders(function)
            mosaicObject.id = 0
            removeObject(mosaicObject)
        }
    }

    fun addFilter(filter: FilterObject) {
        addFilterLayer(filter, false)
    }

    /**
     * A filter with an empty or null name is ignored entirely and is not even stored in
     * objectList; named filters go to filterLayers through findLayer's ELutFilter case.
     */
    fun addFilterLayer(filter: FilterObject, rebuild: Boolean) {
        if (TextUtils.isEmpty(filter.name)) {
            return
        }
        addObject(filter)
        val eLutObject = filter.toELutObject()
        val filterFunction = ELutFilter(eLutObject)
        filter.id = filterFunction.functionId
        functionDataMange.applyShaderFunction(filterFunction)
        if (rebuild) {
            refresh()
        }
    }

    /**
     * Same removal rules as removeMosaic: nothing happens unless a handler is registered under the
     * filter's id.
     */
    fun removeFilter(filter: FilterObject) {
        val lutFilter = functionDataMange.getFunction(filter.id)
        if (lutFilter != null) {
            functionDataMange.removeAllShaders(lutFilter)
            filter.id = 0
            removeObject(filter)
        }
    }

    /**
     * Accepts null; the effect is removed only when a handler is registered under its id.
     */
    fun removeEffect(effect: EffectObject?) {
        effect ?: return
        val eEffect = functionDataMange.getFunction(effect.id)
        if (eEffect != null) {
            functionDataMange.removeAllShaders(eEffect)
            effect.id = 0
            removeObject(effect)
        }
    }

    fun addEffect(effect: EffectObject) {
        addEffectLayer(effect, false)
    }

    /**
     * Effect shaders go to effectLayers, the layer findLayer picks for EEffect, and the model
     * takes the handler's function id.
     */
    fun addEffectLayer(effect: EffectObject, rebuild: Boolean) {
        addObject(effect)
        val eEffectObject = effect.toEObject()
        val handler = EEffect(eEffectObject)
        durationSeconds
        effect.id = handler.functionId
        functionDataMange.applyShaderFunction(handler)
        if (rebuild) {
            refresh()
        }
    }

    /**
     * An unknown id adds the effect; a known one copies the model into the engine effect object
     * and lets the handler rebuild its shaders before the refresh.
     */
    fun updateEffect(effect: EffectObject) {
        val effectFunction = functionDataMange.getFunction(effect.id)
        if (effectFunction == null) {
            addEffect(effect)
        } else {
            val eEffect = effectFunction as EEffect
            effect.fillEObject(eEffect.effectObject)
            eEffect.update()
        }
        refresh()
    }

    /**
     * refreshNow chooses the follow-up: true refreshes, false rebuilds only when the caption ends
     * after the engine's current duration, and null does neither. For example, endTimeline 12000
     * with duration 10000 and false rebuilds, while endTimeline 8000 does nothing more. The canvas
     * layer id becomes the id of both the model and the engine caption.
     */
    fun addCaptionLayer(captionObject: CaptionObject, refreshNow: Boolean?) {
        addObject(captionObject)
        val eCaptionObject: ECaptionObject = captionObject.toECaptionObject()
        val handler = ECaption(eCaptionObject)
        val layer = FCanvasLayer()
        layer.setCanvasDrawer(handler.canvasDrawer)
        layer.setDefaultBlendShader()
        layer.setTimelineRange(captionObject.startTimeline, captionObject.endTimeline)
        eCaptionObject.id = layer.id
        captionObject.id = layer.id
        functionDataMange.attachShaderLayer(layer, handler)
        if (refreshNow != null) {
            if (refreshNow) {
                refresh()
            } else if (captionObject.endTimeline > duration) {
                rebuild(true)
            }
        }
    }

    /**
     * An unknown id adds the caption with refreshNow false. A known one sets the new range on the
     * layer at once and queues the content change as a CaptionUpdateTask for the next draw. Both
     * paths then refresh.
     */
    fun updateCaption(captionObject: CaptionObject) {
        val function = functionDataMange.getFunction(captionObject.id)
        if (function == null) {
            addCaptionLayer(captionObject, false)
        } else {
            val layer: FShaderLayer? = functionDataMange.getLayer(function.functionId)
            layer?.setTimelineRange(captionObject.startTimeline, captionObject.endTimeline)
            layer?.runOnDraw(CaptionUpdateTask(function, captionObject))
        }
        refresh()
    }

    fun removeCaption(captionObject: CaptionObject) {
        removeCaptionLayer(captionObject, false)
    }

    /**
     * Rebuilds only when asked and the caption ends after getTotalDuration, which counts only
     * scene, PIP and music layers, never caption layers. The model leaves objectList even when no
     * handler is found.
     */
    fun removeCaptionLayer(captionObject: CaptionObject, rebuildTimeline: Boolean) {
        removeObject(captionObject)
        val handler = functionDataMange.getFunction(captionObject.id)
        if (handler != null) {
            functionDataMange.removeLayer(handler)
            captionObject.id = 0
            if (rebuildTimeline) {
                if (captionObject.endTimeline > getTotalDuration()) {
                    rebuild(true)
                }
            }
        }
    }

    /**
     * Despite its name, this detaches the media's filter shaders from the media function;
     * updateFilter calls it when the filter name has been cleared, and the filter model stays on
     * the media.
     */
    fun linkMediaFilter(mediaObject: MediaObject) {
        mediaObject.filterObject ?: return
        val sourceFunction = functionDataMange.getFunction(mediaObject.id)
        if (sourceFunction != null) {
            val filterFunction =
                functionDataMange.getFunction(mediaObject.filterObject!!.id)
            if (filterFunction != null) {
                functionDataMange.removeShader(
                    sourceFunction,
                    filterFunction
                )
            }
        }
    }

    /**
     * Builds a new ELutFilter from the media's filter and adds its shaders to the media's own
     * layer, overwriting the filter id; a media without a registered function returns early
     * through shouldAbort.
     */
    fun addLut(mediaObject: MediaObject, rebuild: Boolean) {
        mediaObject.filterObject ?: return
        val source = functionDataMange.getFunction(mediaObject.id)
        if (source == null) {
            if (shouldAbort()) return
        } else {
            val filterObject = mediaObject.filterObject!!
            val objFilter = filterObject.toELutObject()
            val filterFunction = ELutFilter(objFilter)
            filterObject.id = filterFunction.functionId
            val filterLayer =
                functionDataMange.getLayer(source.functionId)
            if (filterLayer != null) {
                functionDataMange.applyShaders(filterFunction, filterLayer)
            }
        }

        if (rebuild) {
            refresh()
        }
    }

    /**
     * An unknown filter id attaches a new LUT and refreshes. A known one with an empty name
     * detaches the shaders, while a named one copies the settings into the existing engine LUT
     * object and updates it. A final refresh follows on every path.
     */
    fun updateFilter(mediaObject: MediaObject) {
        mediaObject.filterObject ?: return
        val filterFunction = functionDataMange.getFunction(
            mediaObject.filterObject!!.id
        )
        if (filterFunction == null) {
            addLut(mediaObject, true)
        } else {
            val filterObject = mediaObject.filterObject!!
            if (TextUtils.isEmpty(filterObject.name)) {
                //临时滤镜为空切换成非滤镜
                linkMediaFilter(mediaObject)
            } else {
                val lutFilter = filterFunction as ELutFilter
                val eLutObject = lutFilter.lutObject
                filterObject.fillELutObject(eLutObject)
                lutFilter.update()
            }
        }
        refresh()
    }

    /**
     * Global counterpart of updateFilter, keyed by the filter's own id instead of a media's
     * filterObject.
     */
    fun updateFilterObject(filter: FilterObject) {
        val filterFunction = functionDataMange.getFunction(filter.id)
        if (filterFunction == null) {
            addFilter(filter)
        } else {
            val lutFilter = filterFunction as ELutFilter
            val eLutObject = lutFilter.lutObject
            filter.fillELutObject(eLutObject)
            lutFilter.update()
        }
        refresh()
    }

    /**
     * Mask shaders take the media aspect ratio width/height, so a 1920x1080 media gives about
     * 1.78; a zero height yields Infinity, or NaN when the width is zero too. The new mask is
     * attached to the media's layer first, and then the function whose id is on maskCopy, if
     * registered, is detached from the media. A media without a registered function returns early
     * through shouldAbort.
     */
    fun applyMask(mediaObject: MediaObject?, rebuild: Boolean) {
        mediaObject?.mask ?: return
        val source = functionDataMange.getFunction(mediaObject.id)
        if (source == null) {
            if (shouldAbort()) return
        } else {
            val eMaskObject = mediaObject.mask!!.toEMaskObject()
            eMaskObject.setAspectRatio(mediaObject.width * 1.0f / mediaObject.height)
            val maskFunction = EMask(eMaskObject)
            maskFunction.update()
            mediaObject.mask!!.id = maskFunction.functionId
            val maskLayer =
                functionDataMange.getLayer(source.functionId)
            if (maskLayer != null) {
                functionDataMange.applyShaders(maskFunction, maskLayer)
                val maskLinkFunction =
                    functionDataMange.getFunction(mediaObject.maskCopy?.id)
                if (maskLinkFunction != null) {
                    functionDataMange.removeShader(source, maskLinkFunction)
                }
            }
        }

        if (rebuild) {
            refresh()
        }
    }

    fun addMask(mediaObject: MediaObject) {
        applyMask(mediaObject, true)
    }

    /**
     * An unknown mask id attaches a new mask, which refreshes. An empty mask name detaches the
     * mask's shaders, and a failed lookup on that path returns without any refresh. Otherwise the
     * aspect ratio and settings are copied into the existing engine mask object and the handler
     * updates.
     */
    fun updateMask(mediaObject: MediaObject) {
        mediaObject.mask ?: return
        val maskFunction = functionDataMange.getFunction(mediaObject.mask!!.id)
        if (maskFunction == null) {
            addMask(mediaObject)
        } else {
            val mask = mediaObject.mask!!
            if (TextUtils.isEmpty(mask.name)) {
                val source =
                    functionDataMange.getFunction(mediaObject.id) ?: return
                val linkFunction = functionDataMange.getFunction(mask.id)
                    ?: return
                functionDataMange.removeShader(source, linkFunction)
            } else {
                val eMask = maskFunction as EMask
                val eMaskObject = eMask.maskObject
                eMaskObject.setAspectRatio(mediaObject.width * 1.0f / mediaObject.height)
                mask.fillEMaskObject(eMask.maskObject)
                eMask.update()
            }
        }

        refresh()
    }

    /**
     * The mask is set to null only when its shaders were actually detached; nothing is refreshed.
     */
    fun unlinkMask(mediaObject: MediaObject) {
        mediaObject.mask ?: return
        val source = functionDataMange.getFunction(mediaObject.id)
        if (source != null) {
            val maskFunction = functionDataMange.getFunction(mediaObject.mask!!.id)
            if (maskFunction != null) {
                functionDataMange.removeShader(source, maskFunction)
                mediaObject.mask = null
            }
        }
    }

    /**
     * Media objects are collected into a separate list and removed after the loop, because
     * removing from objectList while iterating it would throw ConcurrentModificationException. A
     * rebuild is scheduled only when at least one media object was found.
     */
    fun removeMediaObjects() {
        val list = ArrayList<MediaObject>()
        for (obj in objectList) {
            if (obj is MediaObject) {
                list.add(obj)
                val function = functionDataMange.getFunction(obj.id)
                if (function != null) {
                    functionDataMange.removeLayer(function)
                    obj.id = 0
                }
            }
        }
        objectList.removeAll(list)
        if (list.isNotEmpty()) {
            rebuild(true)
        }
    }

    fun build(virtualVideoView: VirtualVideoView) {
        buildAt(virtualVideoView, 0)
    }

    /**
     * Does nothing during a reset. The order matters: composition and music are set on the engine,
     * scenes are laid out, and the view receives this listener and the seek position before
     * engine.build renders into the view. A seek is issued only for a non-zero position.
     */
    fun buildAt(virtualVideoView: VirtualVideoView, seekPosition: Long) {
        Log.i(logTag, "build seekToTime:$seekPosition")
        if (resetting) {
            return
        }
        this.videoView = virtualVideoView
        engine.setCompositionLayer(compositionLayer)

        engine.setMusicList(musicLayers)
        recreateScenes(false)

        this.videoView?.setVirtualListener(this, seekPosition)
        engine.build(this.videoView?.view)
        if (seekPosition != 0L) {
            this.videoView?.seekToPosition(seekPosition)
        }
    }

    /**
     * Pushes each scene's first media into its existing engine object, then runs updateAllObjects
     * with a single refresh at the end.
     */
    fun updateAllMedia() {
        for (scene in sceneList) {
            val media = scene.firstMediaObject()
            if (media?.engineObject != null) {
                media.applyToEngineObject(media.engineObject!!)
            }
        }
        updateAllObjects(true)
    }

    /**
     * when takes the first matching branch, so branch order matters for model types related by
     * inheritance. The update methods here can also add missing objects, and updateMediaTimeline
     * can call rebuild, which this flag does not mute. Only the refresh after the loop reaches the
     * engine, and only when engineApply is true.
     */
    fun updateAllObjects(engineApply: Boolean) {
        updating = true
        for (obj in objectList) {
            when (obj) {
                is MediaObject -> updateMediaTimeline(obj)
                is MosaicObject -> updateMosaic(obj)
                is CaptionLiteObject -> updateSticker(obj)
                is CaptionObject -> updateCaption(obj)
                is WatermarkObject -> updateWatermark(obj)
                is AdjustObject -> updateAdjustObject(obj)
                is FilterObject -> updateFilterObject(obj)
                is EffectObject -> updateEffect(obj)
            }
        }
        updating = false
        if (engineApply) {
            refresh()
        }
    }

    /**
     * Re-creates the layer stack and lays out scenes with pipOnly true, which skips per-media
     * effects, transitions and backgrounds; it neither calls engine.build nor touches the view,
     * and returns at once during a reset.
     */
    @Synchronized
    fun buildSnapshot() {
        UiLogger.logDebug(logTag, "buildSimpleSnapshot")
        if (resetting) {
            return
        }
        initLayers()
        engine.setCompositionLayer(compositionLayer)
        engine.setMusicList(musicLayers)
        recreateScenes(true)
    }

    /**
     * Needs a view and captures its position now. The work is handed to VirtualVideoInsideBuild on
     * the light thread pool, so it completes after this method returns; Ref.LongRef only carries
     * the position.
     */
    fun rebuild(seekToPosition: Boolean) {
        videoView ?: return
        val currentPosition = videoView!!.currentPosition
        Log.i(logTag, "currentPosition:$currentPosition")
        ThreadPoolUtils.executeLight(VirtualVideoInsideBuild(this, seekToPosition, Ref.LongRef().also { it.element = currentPosition }))
    }

    fun reset() {
        resetWithCallback(null)
    }

    /**
     * When there is both a view and a callback, a pool thread grabs a snapshot of the current
     * frame. Then, in the runnable posted to the view, the snapshot is shown as the cover, state
     * is cleared, resetting is lowered and the callback runs. Otherwise everything is cleared on
     * the calling thread. Until resetting is lowered, buildAt, buildSnapshot and recreateScenes
     * skip their work.
     */
    @Synchronized
    fun resetWithCallback(callback: Runnable?) {
        Log.i(logTag, "reset")
        resetting = true
        if (videoView != null && callback != null) {
            ThreadPoolUtils.executeLight {
                val context = videoView!!.context
                val bitmap = this@VirtualVideo.getSnapshotAt(
                    context,
                    videoView!!.currentPosition,
                    videoView!!.videoWidth,
                    videoView!!.videoHeight,
                    true
                )

                videoView?.post {
                    videoView?.showCover(bitmap)
                    clearAll()
                    resetting = false
                    callback.run()
                }
            }
        } else {
            clearAll()
            resetting = false
            callback?.run()
        }
    }

    /**
     * Besides the player, layers, registry, scenes, objects and cover, music is emptied as well,
     * because initLayers clears musicLayers.
     */
    fun clearAll() {
        videoView?.resetPlayer()
        initLayers()
        functionDataMange.clear()
        sceneList.clear()
        objectList.clear()
        coverObject = null
    }

    /**
     * Only the layer list is emptied; Music models stay in objectList and their EPcm handlers stay
     * registered.
     */
    fun clearMusic() {
        musicLayers.clear()
    }

    /**
     * The beat times of the music layers, in seconds on the timeline, found by the engine's audio player
     * (FAudioPlayer.getCadenceTime); the callback runs on the main thread.
     */
    fun getCadenceTime(onsetResolution: Float, callback: FAudioPlayer.CadenceTimeCallback) {
        // Builds a new FAudioPlayer over the current musicLayers list on every call.
        FAudioPlayer(null).also { it.musicList = musicLayers }.getCadenceTime(onsetResolution, callback)
    }

    /**
     * Turns a template into layers. The template's media, image and text lists become one
     * ETemplateLayer in sceneLayers, and per-item LUT filters are added to the layers it
     * substitutes. Background media fill backgroundLayers, and blend effects go to pipLayers.
     * Ranges are start and end times scaled by 1000, with the end raised to at least gtDuration.
     * No refresh or rebuild is made here.
     */
    fun applyTemplate(template: TemplateObject, templateInfo: TemplateInfo) {
        templateMode = true
        val eTemplateList = TemplateObject.toEList(template.videoOrImageList)
        val eTemplateImageList = TemplateObject.toEList(template.imageList)
        val eTemplateTxtList = TemplateObject.toEList(template.txtList)
        val config = ETemplateConfig()
        config.setSameMediaTimelineCombine(templateInfo.isSameMediaTimelineCombine)
        val templateLayer = ETemplateLayer(
            templateInfo.eTemplateInfo,
            eTemplateList,
            eTemplateImageList,
            eTemplateTxtList,
            config
        )
        applyLutToTemplate(eTemplateList, template.videoOrImageList, template, templateLayer)
        applyLutToTemplate(eTemplateImageList, template.imageList, template, templateLayer)

        sceneLayers.addLayer(templateLayer)

        // Despite its name, this turns true when some background already lasts at least
        // gtDuration, and that skips the filler layer below.
        var needFillBackground = false
        //add background
        for (backgroundMedia in templateInfo.listBackground) {
            UiLogger.logDebug(logTag, "Template addBackground")
            val mediaObject = backgroundMedia.toMediaObject()
            // Each background is sized to the template frame, and a non-empty clip rect is mapped
            // into that frame by computeTemplateRect.
            mediaObject.setSize(PointF(
                templateInfo.eTemplateInfo.width.toFloat(),
                templateInfo.eTemplateInfo.height.toFloat()
            ))
            if (!mediaObject.clipRectCopy.isEmpty) {
                mediaObject.setShowRect(MiscUtils.computeTemplateRect(mediaObject,
                    templateInfo.eTemplateInfo.width.toLong(), templateInfo.eTemplateInfo.height.toLong()))
            }
            // A background whose file is missing is skipped.
            val mediaCreate = createLayerTriple(mediaObject) ?: continue
            val eMediaObject = mediaCreate.first
            val shaderLayer = mediaCreate.third
            val min = (mediaObject.startTime * 1000).toLong()
            // The end is never earlier than the template length: start 0 and end 3.0 with
            // gtDuration 10000 give a range of 0 to 10000.
            val max = (mediaObject.endTime * 1000).toLong().coerceAtLeast(templateInfo.gtDuration().toLong())
            eMediaObject.setTimelineRange(min, max)
            // The trim is the shorter of the media and the template, with gtDuration divided by
            // 1000: a 20-second clip with gtDuration 10000 is trimmed to 0..10. This runs after
            // the layers were created, so only the model sees it here.
            mediaObject.setTrim(0f, mediaObject.intrinsicDuration.coerceAtMost(templateInfo.gtDuration() / 1000f))
            eMediaObject.setAspectRatioFitMode(EAspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING)
            shaderLayer.setTimelineRange(eMediaObject.timelineFrom, eMediaObject.timelineTo)
            backgroundLayers.addLayer(shaderLayer)
            if (shaderLayer.duration >= templateInfo.gtDuration()) {
                needFillBackground = true
            }
        }

        // When no background covers the whole duration, a plain VirtualVideoBackgroundLayer canvas
        // over 0 to gtDuration is inserted at index 0 of the background group's list.
        if (!needFillBackground) {
            val shaderLayer = FCanvasLayer(VirtualVideoBackgroundLayer())
            shaderLayer.setTimelineRange(0, templateInfo.gtDuration().toLong())
            backgroundLayers.getLayers().add(0, shaderLayer)
        }

        // Only when the template lists no blend effects, screen.mp4 and mask.mp4 in the directory
        // of the template data file are picked up, as SCREEN and MASK effects in that order, if
        // they exist.
        if (templateInfo.blendEffectObjects.isEmpty()) {
            //填充默认blend特效(屏幕特效或者遮罩特效)
            val screenFilePath = File(templateInfo.dataPath).parent + File.separator + "screen.mp4"
            if (FileUtils2.pathExists(screenFilePath)) {
                UiLogger.logDebug(logTag, "Template screen.mp4")
                val effectObject = BlendEffectObject(
                    screenFilePath,
                    EffectObjectType.SCREEN
                )
                templateInfo.blendEffectObjects.add(effectObject)
            }
            val maskFilePath = File(templateInfo.dataPath).parent + File.separator + "mask.mp4"
            if (FileUtils2.pathExists(maskFilePath)) {
                UiLogger.logDebug(logTag, "Template mask.mp4")
                val effectObject = BlendEffectObject(
                    maskFilePath,
                    EffectObjectType.MASK
                )
                templateInfo.blendEffectObjects.add(effectObject)
            }
        }
        for (blendEffectObject in templateInfo.blendEffectObjects) {
            val mediaObject = blendEffectObject.toMediaObject()
            // Unlike the background loop, the trim is set before createLayerTriple here, so it is
            // in place when the engine object is built from the model.
            mediaObject.setTrim(0f, mediaObject.intrinsicDuration.coerceAtMost(templateInfo.gtDuration() / 1000f))
            // A blend effect whose file is missing creates no layer and is skipped.
            val mediaCreate = createLayerTriple(mediaObject)
            if (mediaCreate != null) {
                val eMediaObject = mediaCreate.first
                val shaderLayer = mediaCreate.third
                val min = (mediaObject.startTime * 1000).toLong()
                val max = (mediaObject.endTime * 1000).toLong().coerceAtLeast(templateInfo.gtDuration().toLong())
                eMediaObject.setTimelineRange(min, max)
                eMediaObject.setAspectRatioFitMode(EAspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING)
                UiLogger.logDebug(logTag, "blendEffectObjects from:" + eMediaObject.timelineFrom + " end:" + eMediaObject.timelineTo)
                shaderLayer.setTimelineRange(eMediaObject.timelineFrom, eMediaObject.timelineTo)
                if (blendEffectObject.effectObjectType != null) {
                    when (blendEffectObject.effectObjectType) {
                        // Screen effects replace the layer's blend shader with a common Screen
                        // blend.
                        EffectObjectType.SCREEN -> {
                            UiLogger.logDebug(logTag, "Template addBlend SCREEN")
                            val eCommonBlend = ECommonBlend(ECommonBlendType.Screen)
                            (shaderLayer as FMediaLayer).setBlendShader(eCommonBlend.blendShader)
                        }

                        // The mask layer blends with ONE and ONE_MINUS_SRC_ALPHA, takes the mask
                        // filter shaders, drops its matrix drawer and adds a center crop built
                        // from half the media width and the full height, for example 720 and 1280
                        // for a 1440x1280 source. None of this is applied when EMaskFilter yields
                        // no shaders.
                        EffectObjectType.MASK -> {
                            UiLogger.logDebug(logTag, "Template addBlend MASK")
                            val maskFilter = EMaskFilter(false)
                            if (maskFilter.shaders != null && !maskFilter.shaders.isEmpty()) {
                                (shaderLayer as FMediaLayer).setBlendShader(
                                    FFactorBlendShader(
                                        BlendFactorType.BLEND_GL_ONE,
                                        BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA
                                    )
                                )
                                shaderLayer.addShaders(maskFilter.shaders)
                                shaderLayer.setMatrixDrawer(null)
                                shaderLayer.addShaders(
                                    ECenterCrop(
                                        mediaObject.width / 2,
                                        mediaObject.height
                                    ).shaders
                                )
                            }
                        }

                        // A chroma effect gets a cutout of chromaColor with power 100 and shadow
                        // 50; update builds the cutout shaders before they are added to the layer.
                        EffectObjectType.CHROMA -> {
                            UiLogger.logDebug(logTag, "Template addBlend CHROMA")
                            val cutoutObject = ECutoutObject()
                            cutoutObject.setColor(blendEffectObject.chromaColor)
                            cutoutObject.setPower(100)
                            cutoutObject.setShadow(50)
                            val cutout = ECutout(cutoutObject)
                            cutout.update()

                            shaderLayer.addShaders(cutout.shaders)
                        }

                        else -> {}
                    }
                }

                // Every blend layer that was created joins pipLayers, even one whose type is null
                // or matches no branch and so keeps its default blending.
                pipLayers.addLayer(shaderLayer)
            }
        }
    }

    /**
     * The engine list and the model list are walked by the same index, so they must line up one to
     * one; a shorter originalList makes get(i) throw IndexOutOfBoundsException. For each item with
     * a filter, every layer the template layer uses in place of that item receives the shaders of
     * its own new ELutFilter.
     */
    fun applyLutToTemplate(
        templateList: ArrayList<EMediaObject>?,
        originalList: ArrayList<MediaObject>?,
        template: TemplateObject,
        layer: ETemplateLayer,
    ) {
        if (templateList != null) {
            for (i in templateList.indices) {
                val eMediaObject = templateList[i]
                val filterObject = originalList?.get(i)?.filterObject
                if (filterObject != null) {
                    val list = layer.getReplacedLayersByMediaObject(eMediaObject)
                    if (list != null) {
                        for (shaderLayer in list) {
                            (shaderLayer as FMediaLayer).addShaders(
                                ELutFilter(filterObject.toELutObject()).shaders
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * refreshNow is true only for an image whose timelineEnd scaled by 1000 is at most
     * durationSeconds; any other media passes false, which makes addMediaLayer schedule a rebuild.
     */
    fun addMedia(mediaObject: MediaObject) {
        addMediaLayer(
            mediaObject,
            mediaObject.timelineEnd * 1000 <= durationSeconds && mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE
        )
    }

    /**
     * Returns null for a missing file; images split on the gif flag, and every other media type
     * goes to createVideoLayer.
     */
    fun createLayerTriple(media: MediaObject): Triple<EMediaObject, IFunction, FShaderLayer>? {
        if (!FileUtils2.pathExists(media.mediaPath)) {
            return null
        }
        return if (media.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (media.gif) {
                createGifLayer(media)
            } else {
                createImageLayer(media)
            }
        } else {
            createVideoLayer(media)
        }
    }

    /**
     * Adds a picture-in-picture media. Its range starts at startTime and spans duration, both
     * scaled by 1000, so start 2.5 with duration 4 gives 2500 to 6500. Effects are attached only
     * after attachShaderLayer, because each step of refreshMediaEffects looks up the media's
     * function by id. A null refreshNow skips both refresh and rebuild.
     */
    fun addMediaLayer(media: MediaObject, refreshNow: Boolean?) {
        if (!FileUtils2.pathExists(media.mediaPath)) {
            return
        }
        addObject(media)
        val mediaCreate = createLayerTriple(media)
        if (mediaCreate != null) {
            val mediaObject = mediaCreate.first
            val handler = mediaCreate.second
            val videoLayer = mediaCreate.third
            val timelineFrom = (media.startTime * 1000).toLong()
            val timelineTo = timelineFrom + (media.duration * 1000).toLong()

            mediaObject.setTimelineRange(timelineFrom, timelineTo)
            // Marks the engine object as picture-in-picture; findLayer sends an EMatrix whose
            // isPIP is true to pipLayers rather than sceneLayers.
            mediaObject.setPIP(true)
            videoLayer.setTimelineRange(timelineFrom, timelineTo)

            functionDataMange.attachShaderLayer(videoLayer, handler)

            refreshMediaEffects(media)

            if (refreshNow != null) {
                if (refreshNow) {
                    refresh()
                } else {
                    rebuild(true)
                }
            }
        }
    }

    /**
     * Only stores the models and schedules one rebuild; no layers are created here.
     */
    fun addMediaList(mediaObjects: List<MediaObject>) {
        if (mediaObjects.isEmpty()) {
            return
        }
        for (media in mediaObjects) {
            addObject(media)
        }
        rebuild(true)
    }

    /**
     * Adds the media without refresh or rebuild and attaches a blend only for a non-Normal blend
     * type, which likewise does not refresh.
     */
    fun addMediaWithBlend(mediaObject: MediaObject) {
        this.addMediaLayer(mediaObject, null)
        if (mediaObject.blendParams.blendType != BlendType.Normal) {
            addBlend(mediaObject, false)
        }
    }

    /**
     * A transition joins a scene to the next one in sceneList, so the last scene and scenes not in
     * the list get none. It needs a name or a type, and a non-empty name takes precedence over the
     * type. Both scenes' first media objects are dereferenced with !!, and the function id is
     * written back onto the transition model.
     */
    fun applyTransition(scene: Scene) {
        val transitionObject = scene.transition
        if (transitionObject == null || (TextUtils.isEmpty(transitionObject.name) && transitionObject.type == null)) {
            return
        }
        val index = sceneList.indexOf(scene)
        if (index == -1 || index + 1 >= sceneList.size) {
            return
        }
        val nextScene = sceneList[index + 1]
        val fromMediaObject = scene.firstMediaObject()
        val toMediaObject = nextScene.firstMediaObject()

        val eTransitionObject: ETransitionObject = if (!TextUtils.isEmpty(transitionObject.name)) {
            ETransitionObject(
                transitionObject.name,
                fromMediaObject!!.engineObject, toMediaObject!!.engineObject
            )
        } else {
            ETransitionObject(
                TransitionType.toEType(transitionObject.type),
                fromMediaObject!!.engineObject, toMediaObject!!.engineObject
            )
        }
        eTransitionObject.setDuration(transitionObject.duration)
        val transitionFunction = ETransition(eTransitionObject)
        //apply to transition shader
        functionDataMange.applyShaderFunction(transitionFunction)
        transitionObject.id = transitionFunction.functionId
    }

    /**
     * A transition with neither name nor type is removed, and the method returns without
     * refreshing. Otherwise only the duration is pushed to the existing engine object, so a
     * changed name or type does not reach an already registered transition here.
     */
    fun updateTransition(scene: Scene) {
        val transitionObject = scene.transition ?: return
        val transitionFunction = functionDataMange.getFunction(transitionObject.id)
        if (transitionFunction == null) {
            applyTransition(scene)
        } else {
            if (TextUtils.isEmpty(transitionObject.name) && transitionObject.type == null) {
                removeTransition(scene)
                return
            }
            val eTransition = transitionFunction as ETransition
            val eTransitionObject = eTransition.eTransitionObject
            eTransitionObject.setDuration(transitionObject.duration)
            eTransition.update()
        }
        refresh()
    }

    /**
     * The scene's transition is cleared even when no handler was registered for it.
     */
    fun removeTransition(scene: Scene) {
        val transitionObject = scene.transition ?: return
        val transitionFunction = functionDataMange.getFunction(transitionObject.id)
        if (transitionFunction != null) {
            functionDataMange.removeAllShaders(transitionFunction)
        }
        scene.transition = null
    }

    fun addBackground(scene: Scene) {
        addBackgroundLayer(scene, true)
    }

    /**
     * A background applies only when the scene has a first media and the background has non-empty
     * text or a color other than -1. EBackground gets the media's engine object, and its shaders
     * go to the media's own layer. A media without a registered function returns early through
     * shouldAbort.
     */
    fun addBackgroundLayer(scene: Scene, refreshNow: Boolean) {
        val background = scene.background
        val media = scene.firstMediaObject()
        if (media != null && background != null && (!TextUtils.isEmpty(background.text) || background.color != -1)) {
            val source = functionDataMange.getFunction(media.id)
            if (source == null) {
                if (shouldAbort()) return
            } else {
                val bgObject = background.toEBackgroundObject()
                val handler = EBackground(bgObject, media.engineObject)
                background.id = handler.functionId
                val filterLayer =
                    functionDataMange.getLayer(source.functionId)
                if (filterLayer != null) {
                    functionDataMange.applyShaders(handler, filterLayer)
                }
                if (refreshNow) {
                    refresh()
                }
            }
        }
    }

    /**
     * Same entry conditions as addBackgroundLayer. An unknown background id adds it, which
     * refreshes on its own, and a refresh follows anyway. A known id pushes both the background
     * settings and the media state into the handler's objects before updating.
     */
    fun updateBackground(scene: Scene) {
        val background = scene.background
        val media = scene.firstMediaObject()
        if (media != null && background != null && (!TextUtils.isEmpty(background.text) || background.color != -1)) {
            val source = functionDataMange.getFunction(media.id)
            if (source == null) {
                if (shouldAbort()) return
            } else {
                val handler: EBackground? = functionDataMange.getFunction(background.id) as EBackground?
                if (handler == null) {
                    addBackground(scene)
                } else {
                    background.fillEBackgroundObject(handler.backgroundObject)
                    val eMedia = handler.mediaObject
                    media.applyToEngineObject(eMedia)
                    handler.update()
                }
                refresh()
            }
        }
    }

    /**
     * Always returns true, so every branch that calls it on a missing source function returns
     * early instead of continuing.
     */
    fun shouldAbort(): Boolean {
        return true
    }

    /**
     * A missing or empty beauty object is ignored. The handler computes its shaders before they
     * are attached to the media's layer, and the beauty id is overwritten with the new function
     * id.
     */
    fun addBeauty(mediaObject: MediaObject, rebuild: Boolean) {
        mediaObject.beautyObject ?: return
        if (mediaObject.beautyObject!!.isEmpty) {
            return
        }
        val source = functionDataMange.getFunction(mediaObject.id)
        if (source == null) {
            if (shouldAbort()) return
        } else {
            val objBeauty = mediaObject.beautyObject!!.toEBeautyObject()
            val beautyFunction = EBeauty(objBeauty)
            beautyFunction.update()
            mediaObject.beautyObject!!.id = beautyFunction.functionId
            val beautyLayer =
                functionDataMange.getLayer(source.functionId)
            if (beautyLayer != null) {
                functionDataMange.applyShaders(beautyFunction, beautyLayer)
            }
        }
        if (rebuild) {
            refresh()
        }
    }

    /**
     * Unlike unlinkAdjust, this sets beautyObject to null, but only when the beauty shaders were
     * actually detached.
     */
    fun unlinkBeauty(mediaObject: MediaObject) {
        mediaObject.beautyObject ?: return
        val source = functionDataMange.getFunction(mediaObject.id)
        if (source != null) {
            val beautyFunction = functionDataMange.getFunction(mediaObject.beautyObject!!.id)
            if (beautyFunction != null) {
                functionDataMange.removeShader(source, beautyFunction)
                mediaObject.beautyObject = null
            }
        }
    }

    /**
     * An unknown beauty id attaches a new one. An empty beauty detaches it and nulls the model
     * field, and otherwise the settings are copied into the engine object and the handler updates;
     * a refresh follows every path.
     */
    fun updateBeauty(mediaObject: MediaObject) {
        mediaObject.beautyObject ?: return
        val beautyFunction =
            functionDataMange.getFunction(mediaObject.beautyObject!!.id)
        if (beautyFunction == null) {
            addBeauty(mediaObject, false)
        } else {
            if (mediaObject.beautyObject!!.isEmpty) {
                unlinkBeauty(mediaObject)
            } else {
                val eBeauty = beautyFunction as EBeauty
                val beautyObject: EBeautyObject = eBeauty.eBeautyObject
                mediaObject.beautyObject!!.applyTo(beautyObject)
                eBeauty.update()
            }
        }
        refresh()
    }

    /**
     * Only one watermark layer is kept: watermarkLayers is emptied before the new canvas layer is
     * attached, although earlier WatermarkObjects stay in objectList. The layer is marked global
     * and is given no timeline range. A missing file stores nothing.
     */
    fun addWatermark(watermarkObject: WatermarkObject, rebuild: Boolean) {
        if (!FileUtils2.pathExists(watermarkObject.mediaPath)) {
            return
        }
        addObject(watermarkObject)
        watermarkLayers.clearLayers()
        val eWatermarkObject = watermarkObject.toEWatermarkObject()
        val handler = EWatermark(eWatermarkObject)
        val filterLayer = FCanvasLayer()
        filterLayer.setCanvasDrawer(handler.canvasDrawer)
        filterLayer.setDefaultBlendShader()
        filterLayer.setGlobal(true)
        eWatermarkObject.setLayerId(filterLayer.id)
        watermarkObject.id = filterLayer.id
        functionDataMange.attachShaderLayer(filterLayer, handler)
        if (rebuild) refresh()
    }

    /**
     * Removes the layers and then only the first WatermarkObject in objectList; breaking right
     * after the removal also keeps the loop from going on over a list it has just changed. Handler
     * registrations are not removed here.
     */
    fun clearWatermarks() {
        watermarkLayers.clearLayers()
        refresh()
        for (obj in objectList) {
            if (obj is WatermarkObject) {
                removeObject(obj)
                break
            }
        }
    }

    /**
     * An unknown id adds the watermark with a refresh. A known one hands the handler the object
     * returned by applyTo, and a refresh follows either way.
     */
    fun updateWatermark(watermarkObject: WatermarkObject) {
        val watermarkFunction = functionDataMange.getFunction(watermarkObject.id)
        if (watermarkFunction == null) {
            addWatermark(watermarkObject, true)
        } else {
            val eLogoObject = (watermarkFunction as EWatermark).watermarkObject
            val updatedObject = watermarkObject.applyTo(eLogoObject)
            watermarkFunction.setWatermarkObject(updatedObject)
        }

        refresh()
    }

    /**
     * A null media, a missing cutout or a transparent cutout color attaches nothing. Otherwise the
     * cutout handler computes its shaders before they are attached to the media's layer. A media
     * without a registered function returns early through shouldAbort.
     */
    fun addCutout(mediaObject: MediaObject?, rebuild: Boolean) {
        mediaObject?.cutoutObject ?: return
        if (mediaObject.cutoutObject!!.color == Color.TRANSPARENT) {
            return
        }
        UiLogger.logDebug(logTag, "cutout add")
        val source = functionDataMange.getFunction(mediaObject.id)
        if (source == null) {
            if (shouldAbort()) return
        } else {
            val eCutoutObject = mediaObject.cutoutObject!!.toEObject()
            val cutout = ECutout(eCutoutObject)
            cutout.update()
            mediaObject.cutoutObject!!.id = cutout.functionId
            val cutoutLayer =
                functionDataMange.getLayer(source.functionId)
            if (cutoutLayer != null) {
                functionDataMange.applyShaders(cutout, cutoutLayer)
            }
        }
        if (rebuild) {
            refresh()
        }
    }

    /**
     * Detaches the cutout shaders but keeps cutoutObject on the media, unlike unlinkBeauty and
     * unlinkMask, and does not refresh.
     */
    fun removeCutout(mediaObject: MediaObject) {
        mediaObject.cutoutObject ?: return
        UiLogger.logDebug(logTag, "cutout removeCutout")
        val source = functionDataMange.getFunction(mediaObject.id)
        if (source != null) {
            val cutoutFunction = functionDataMange.getFunction(mediaObject.cutoutObject!!.id)
            if (cutoutFunction != null) {
                functionDataMange.removeShader(source, cutoutFunction)
            }
        }
    }

    /**
     * An unknown cutout id attaches a new one, and a transparent color detaches the existing one.
     * Otherwise the settings are copied into the engine cutout object and the handler updates.
     * Every path refreshes.
     */
    fun updateCutout(mediaObject: MediaObject) {
        mediaObject.cutoutObject ?: return
        UiLogger.logDebug(logTag, "cutout " + mediaObject.cutoutObject!!.id)
        val cutoutFunction =
            functionDataMange.getFunction(mediaObject.cutoutObject!!.id)
        if (cutoutFunction == null) {
            addCutout(mediaObject, false)
        } else {
            UiLogger.logDebug(logTag, "cutout update")
            if (mediaObject.cutoutObject!!.color == Color.TRANSPARENT) {
                removeCutout(mediaObject)
            } else {
                val eCutout = cutoutFunction as ECutout
                val eObject = eCutout.eCutoutObject
                mediaObject.cutoutObject!!.fillEObject(eObject)
                eCutout.update()
            }
        }

        refresh()
    }

    /**
     * Attaches cutout, beauty, filter, adjust and mask shaders of the media to its layer.
     */
    fun refreshMediaEffects(mediaObject: MediaObject) {
        // Each step looks up the media's function by id, so the media layer must already be
        // registered; with false passed, none of the steps refreshes.
        addCutout(mediaObject, false)
        addBeauty(mediaObject, false)
        addLut(mediaObject, false)
        updateAdjustLayer(mediaObject, false)
        applyMask(mediaObject, false)
    }

    /**
     * The blend id is stored even when the media has no layer, but the function is registered and
     * the layer's blend shader replaced only when a layer exists; the cast requires that layer to
     * be an FMediaLayer.
     */
    fun addBlend(mediaObject: MediaObject, rebuild: Boolean) {
        val objBlend: BlendParameters = mediaObject.blendParams
        val blendFunction = ECommonBlend(BlendType.toECommonBlendType(objBlend.blendType))
        objBlend.id = blendFunction.functionId
        val filterLayer =
            functionDataMange.getLayer(mediaObject.id)
        if (filterLayer != null) {
            val blendMediaLayer = filterLayer as FMediaLayer
            blendMediaLayer.setBlendShader(blendFunction.blendShader)
            functionDataMange.registerFunction(blendFunction)
            if (rebuild) {
                refresh()
            }
        }
    }

    /**
     * An unknown blend id adds a blend with a refresh; a known one only switches the type of the
     * existing ECommonBlend.
     */
    fun updateBlend(mediaObject: MediaObject) {
        val blendFunction = functionDataMange.getFunction(mediaObject.blendParams.id)
        if (blendFunction == null) {
            addBlend(mediaObject, true)
            return
        }
        val type = BlendType.toECommonBlendType(mediaObject.blendParams.blendType)
        (blendFunction as ECommonBlend).updateType(type)
        refresh()
    }

    /**
     * Pushes the scene's first media into its engine object and refreshes only when that media has
     * a registered function.
     */
    fun updateSceneMedia(scene: Scene) {
        val media = scene.firstMediaObject()
        if (media?.engineObject != null) {
            media.applyToEngineObject(media.engineObject!!)
            val source = functionDataMange.getFunction(media.id)
            if (source != null) {
                refresh()
            }
        }
    }

    /**
     * Same as updateSceneMedia, but for a single media object, which may be null.
     */
    fun updateMediaObject(mediaObject: MediaObject?) {
        if (mediaObject?.engineObject == null) {
            return
        }
        mediaObject.applyToEngineObject(mediaObject.engineObject!!)
        if (functionDataMange.getFunction(mediaObject.id) != null) {
            refresh()
        }
    }

    /**
     * After the engine object is updated, the EPcm registered under the media's function id, which
     * createVideoLayer adds, receives that engine object; the refresh happens only when such a
     * handler is found.
     */
    fun updateAudioSource(mediaObject: MediaObject?) {
        if (mediaObject?.engineObject == null) {
            return
        }
        mediaObject.applyToEngineObject(mediaObject.engineObject!!)
        val function = functionDataMange.getFunction(mediaObject.id)
        if (function != null) {
            val pcmHandler = functionDataMange.getFunctionByClass(function.functionId, EPcm::class)
            if (pcmHandler != null) {
                (pcmHandler as EPcm).setMediaObject(mediaObject.engineObject)
                refresh()
            }
        }
    }

    /**
     * Chooses between a refresh and a full rebuild. A refresh is enough when the start is
     * unchanged and the clip rect matches the engine object's. In addition, either the end is
     * unchanged, or the media is an image whose old and new ends both stay below the total from
     * VirtualUtils.getTotalDuration. For example, with a total of 10000, an image moved from
     * 0..3000 to 0..4000 with the same crop refreshes, while starting it at 500 rebuilds. A media
     * without a layer is added instead.
     */
    fun updateMediaTimeline(mediaObject: MediaObject) {
        Log.i(logTag, "currentPosition:" + videoView?.currentPosition)
        val layer = functionDataMange.getLayer(mediaObject.id)
        if (layer == null) {
            addMedia(mediaObject)
            return
        }
        val eMedia = mediaObject.engineObject
        if (eMedia != null) {
            val totalDuration = VirtualUtils.getTotalDuration(compositionLayer, musicLayers, layer)
            val timelineFrom = (mediaObject.startTime * 1000).toLong()
            val timelineTo = (timelineFrom + mediaObject.duration * 1000).toLong()
            var needRebuild = ((timelineTo < totalDuration && layer.timelineTo < totalDuration && mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE)
                    || timelineTo == layer.timelineTo) && timelineFrom == layer.timelineFrom
            if (needRebuild) {
                // The crop is compared before applyToEngineObject overwrites the engine object, so
                // this comparison detects a crop change.
                needRebuild = mediaObject.clipRectCopy.left == eMedia.clipRectF.left &&
                        mediaObject.clipRectCopy.right == eMedia.clipRectF.right &&
                        mediaObject.clipRectCopy.top == eMedia.clipRectF.top &&
                        mediaObject.clipRectCopy.bottom == eMedia.clipRectF.bottom
            }
            mediaObject.applyToEngineObject(eMedia)
            eMedia.setTimelineRange(timelineFrom, timelineTo)
            layer.setTimelineRange(timelineFrom, timelineTo)

            if (needRebuild) {
                refresh()
            } else {
                rebuild(true)
            }
        }
    }

    /**
     * Pushes each media that already has an engine object and refreshes once; media without one
     * are skipped.
     */
    fun updateMediaList(mediaObjects: List<MediaObject>) {
        for (media in mediaObjects) {
            if (media.engineObject != null) {
                media.applyToEngineObject(media.engineObject!!)
            }
        }
        refresh()
    }

    fun refresh() {
        // Does nothing while updateAllObjects runs, so its nested update calls produce at most the
        // single refresh it issues at the end.
        if (!updating) {
            engine.refresh()
        }
    }

    /**
     * Lays scenes back to back: each scene's first media gets a layer from the running total to
     * the total plus scene.duration, both scaled by 1000. Durations 3 and 2.5 give 0 to 3000 and
     * 3000 to 5500. A scene with no media or a missing file does not advance the total, so the
     * next scene starts where the previous one ended. It works on a copy of sceneList and returns
     * at once, skipping the second pass, if a reset begins.
     */
    @Synchronized
    fun recreateScenes(pipOnly: Boolean) {
        UiLogger.logDebug(logTag, "reCreateScene")
        var duration = 0.0f
        val scenes = ArrayList<Scene>(sceneList)
        for (scene in scenes) {
            if (resetting) {
                return
            }
            val media = scene.firstMediaObject()
            if (media != null) {
                val nextDuration = scene.duration + duration
                val mediaCreate = createLayerTriple(media)
                if (mediaCreate != null) {
                    val mediaObject = mediaCreate.first
                    val handler = mediaCreate.second
                    val videoLayer = mediaCreate.third
                    val timelineFrom = (duration * 1000).toLong()
                    val timelineTo = (nextDuration * 1000).toLong()
                    mediaObject.setTimelineRange(timelineFrom, timelineTo)
                    videoLayer.setTimelineRange(timelineFrom, timelineTo)
                    functionDataMange.attachShaderLayer(videoLayer, handler)
                    if (!pipOnly) {
                        refreshMediaEffects(media)
                    }
                    duration = nextDuration
                }
            }
        }

        // Transitions and backgrounds run in a second pass, after every scene layer exists,
        // because applyTransition reads the next scene's media as well as the current one.
        if (!pipOnly) {
            for (scene in scenes) {
                if (scene.firstMediaObject() == null) {
                    continue
                }
                applyTransition(scene)
                addBackgroundLayer(scene, false)
            }
        }
    }

    /**
     * Releases the view's player, when there is a view, rather than only pausing it.
     */
    fun pausePlayback() {
        if (videoView != null) {
            videoView!!.releasePlayer()
        }
    }

    /**
     * Lays out scenes against the current composition and music before exporting. With hardware
     * encoding, the engine writes to a timestamp-named .mp4 in the directory of filePath, and the
     * progress scale passed on is 0.9 instead of 1.0. VirtualVideoExportCallback receives both the
     * path actually written and the requested filePath.
     */
    fun export(
        context: Activity,
        filePath: String,
        exportConfig: ExportConfig,
        listener: ExportListener
    ) {
        engine.setMusicList(musicLayers)
        engine.setCompositionLayer(compositionLayer)
        recreateScenes(false)
        val percent = if (exportConfig.isHardwareEncoding) 0.9f else 1.0f
        var exportPath = filePath
        if (exportConfig.isHardwareEncoding) {
            val file = File(filePath).parentFile
            file?.mkdirs()
            exportPath = file.absolutePath + File.separator + System.currentTimeMillis() + ".mp4"
        }
        val videoConfig = exportConfig.toVideoConfig()
        // The cover info carries the cover path and its length as endTime minus startTime.
        if (coverObject != null) {
            val cover = coverObject!!
            val coverInfo = CoverInfo(
                cover.path,
                cover.endTime - cover.startTime
            )
            videoConfig?.setCoverInfo(coverInfo)
        }
        engine.export(
            context, exportPath, videoConfig,
            VirtualVideoExportCallback(this, context, listener, Ref.FloatRef().also { it.element = percent }, exportConfig, Ref.ObjectRef<String>().also { it.element = exportPath }, filePath)
        )
    }

    /**
     * The conversion from initPath to outPath is done by MediaEditor.toGif; the layers and scenes
     * here are not used, and this object is only handed to VirtualVideoGifExport.
     */
    fun exportGif(
        context: Activity,
        initPath: String,
        outPath: String,
        listener: ExportListener,
        maxSize: Float,
        optimization: Boolean
    ) {
        MediaEditor.toGif(
            initPath,
            outPath,
            VirtualVideoGifExport(this, optimization, initPath, context, listener, maxSize)
        )
    }

    fun cancelExport() {
        engine.cancelExport()
    }

    fun getTotalDuration(): Long {
        // Only scene, PIP and music layers count; background, sticker, caption, mosaic, effect and
        // watermark layers are ignored. For example, scenes ending at 5500, a PIP ending at 7000
        // and music ending at 6000 give 7000.
        var duration: Long = 0
        // Scene layers lie back to back on the timeline, so the last end is their total.
        for (layer in sceneLayers.layers) {
            duration = maxOf(duration, layer.timelineTo)
        }
        // PIP and music layers can only extend the result to their latest end.
        for (layer in pipLayers.layers) {
            if (layer.timelineTo > duration) {
                duration = layer.timelineTo
            }
        }
        for (layer in musicLayers) {
            if (layer.timelineTo > duration) {
                duration = layer.timelineTo
            }
        }
        return duration
    }

    /**
     * engine.duration divided by 1000, so 12500 gives 12.5.
     */
    val durationSeconds: Float
        get() = engine.duration / 1000f
    val duration: Long
        get() = engine.duration

    fun getSnapshot(context: Context, time: Long, width: Int, height: Int): Bitmap? {
        return getSnapshotAt(context, time, width, height, false)
    }

    /**
     * Passes filterVideo false, so getSnapshotInternal always renders through the engine here.
     */
    fun getSnapshotAt(context: Context, time: Long, width: Int, height: Int, filterGrid: Boolean): Bitmap? {
        return getSnapshotInternal(context, time, width, height, filterGrid, false)
    }

    /**
     * With filterVideo set and snapshotEnabled off, the flag is raised, and a video layer found at
     * that time is captured through SnapshotHandler. If the layer there is not a video layer, the
     * flag is lowered again and the engine renders the frame. In every other case, including a
     * capture already flagged as running, the engine renders the frame.
     */
    fun getSnapshotInternal(context: Context, time: Long, width: Int, height: Int, filterGrid: Boolean, filterVideo: Boolean): Bitmap? {
        return if (filterVideo && !SnapshotHandler.snapshotEnabled) {
            SnapshotHandler.snapshotEnabled = true
            val layer = VirtualUtils.findLayerAt(compositionLayer, time)
            if (layer is FVideoLayer) {
                SnapshotHandler.captureSnapshot(layer, context, time, width, height)
            } else {
                SnapshotHandler.snapshotEnabled = false
                engine.getSnapshot(context, time, width, height, filterGrid)
            }
        } else {
            engine.getSnapshot(context, time, width, height, filterGrid)
        }
    }

    /**
     * Renders a frame for each position through the engine in one call.
     */
    fun getSnapshots(context: Context, positionMs: List<Long>, width: Int, height: Int): Array<Bitmap> {
        return engine.getSnapshot(context, positionMs, width, height)
    }

    companion object
}
