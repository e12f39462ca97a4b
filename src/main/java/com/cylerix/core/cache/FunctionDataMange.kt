/*
 * Keeps three id-keyed tables that tie each IFunction to its shader layer and to its child
 * functions, and edits the layer tree when functions are attached, applied or removed. Layers are
 * found through the LayerListener passed in, which also gets onLayersChanged after each removal
 * that finds its layer. Functions are registered when a layer is attached or shaders are applied.
 * removeFunction drops an id from all three tables at once.
 */
package com.cylerix.core.cache

import com.syvitia.video.framework.api.layer.FCompositionLayer
import com.syvitia.video.framework.api.layer.FMediaLayer
import com.syvitia.video.framework.api.layer.FShaderLayer
import com.syvitia.video.framework.api.shader.FCommonShader
import com.syvitia.video.premiere.api.exception.EInvalidArgumentException
import com.syvitia.video.premiere.api.function.IFunction
import com.syvitia.video.premiere.api.function.IShaderFunction
import com.syvitia.video.premiere.api.function.impl.audio.EPcm
import com.syvitia.video.premiere.api.function.impl.shader.EBackground

import java.util.Hashtable
import kotlin.reflect.KClass

/**
 * 管理Function信息，支持添加，删除，获取等操作。
 * 说明：
 * 用于管理Function信息的集合，及相关关系；
 * Layer 与 Function 是一 对一，
 * null Function 无 Layer 是一 对 零。
 * Layer 是 Function 必须是一 对一 的关系；
 * 是指 shader、layer、layer + shader 的关联关系
 */
class FunctionDataMange(private val layerListener: LayerListener) {
    /**
     * Callback owned by the caller: findLayer maps a function to the layer it acts on, and
     * onLayersChanged signals that the layer tree changed.
     */
    interface LayerListener {
        fun onLayersChanged()
        fun findLayer(functionID: IFunction): FShaderLayer?
    }

    private val functionsById: Hashtable<Int, IFunction> = Hashtable()
    /**
     * Children are grouped by parent id; the list is created on first add and keeps insertion
     * order and duplicates.
     */
    private val childFunctions: Hashtable<Int, ArrayList<IFunction>> = Hashtable()
    /**
     * Holds the layer attached for a function, keyed by that function's id; only attachShaderLayer
     * fills it.
     */
    private val layersById: Hashtable<Int, FShaderLayer> = Hashtable()

    /**
     * 添加子的function
     * parent： 母的id
     */
    fun addChildFunction(parent: Int, functionChild: IFunction) {
        if (childFunctions[parent] == null) {
            childFunctions[parent] = ArrayList<IFunction>()
        }
        val childFunctions = childFunctions[parent]
        childFunctions?.add(functionChild)
    }

    fun registerFunction(function: IFunction) {
        functionsById[function.functionId] = function
    }

    fun attachShaderLayer(layer: FShaderLayer, function: IFunction) {
        // The listener's layer for the function is used as the parent and cast to
        // FCompositionLayer; a null or non-composition result makes the cast throw before anything
        // is registered.
        val parentLayer = layerListener.findLayer(function)

        val compositeParent = parentLayer as FCompositionLayer
        compositeParent.addLayer(layer)

        registerFunction(function)

        layersById[function.functionId] = layer
    }

    fun applyShaderFunction(functionShader: IFunction) {
        if (functionShader !is IShaderFunction) {
            throw EInvalidArgumentException("Not a script implementation")
        }
        val layer = layerListener.findLayer(functionShader)

        applyShaders(functionShader, layer!!)
    }

    fun applyShaders(function: IFunction, layer: FShaderLayer) {
        if (function !is IShaderFunction) {
            throw EInvalidArgumentException("Not a script implementation")
        }

        // A background function on a media layer uses only its first shader as the background;
        // every other case adds the whole shader list.
        if (function is EBackground && layer is FMediaLayer) {
            layer.setBackgroundShader(function.shaders[0])
        } else {
            layer.addShaders(function.shaders)
        }

        registerFunction(function)
    }

    fun addShaders(function: IFunction, newShaders: ArrayList<FCommonShader>) {
        val layer = layerListener.findLayer(function)
        layer?.addShaders(newShaders)
    }

    fun clear() {
        functionsById.clear()
        childFunctions.clear()
        layersById.clear()
    }

    /**
     * Matches by simple class name, not by identity, and returns the first child in insertion
     * order; a null parent, an unknown parent or an empty list gives null.
     */
    fun getFunctionByClass(parent: Int?, classT: KClass<EPcm>): IFunction? {
        if (parent == null) {
            return null
        }
        val childList = childFunctions[parent] ?: return null
        if (childList.size == 0) {
            return null
        }
        childList.forEach {
            if (it::class.java.simpleName == classT.simpleName) {
                return it
            }
        }
        return null
    }

    fun getFunction(key: Int?): IFunction? {
        if (key == null) {
            return null
        }
        return functionsById[key]
    }

    fun getLayer(id: Int?): FShaderLayer? {
        return layersById[id]
    }

    /**
     * Drops the id from all three tables; no layer is detached here, so callers do that first.
     */
    fun removeFunction(id: Int) {
        functionsById.remove(id)
        childFunctions.remove(id)
        layersById.remove(id)
    }

    /**
     * Does nothing unless both the parent from findLayer and a layer stored by attachShaderLayer
     * exist; then the layer is detached, its function is forgotten and the listener is notified.
     */
    fun removeLayer(functionLayer: IFunction) {
        val parentLayer = layerListener.findLayer(functionLayer)
        val layer = layersById[functionLayer.functionId]

        if (parentLayer != null && layer != null) {
            val compositeParent = parentLayer as FCompositionLayer
            compositeParent.delLayer(layer)

            removeFunction(functionLayer.functionId)

            layerListener.onLayersChanged()
        }

    }

    fun removeAllShaders(functionShader: IFunction) {
        val layer = layerListener.findLayer(functionShader)
        if (layer != null) {
            val function = functionShader as IShaderFunction
            for (shader in function.shaders) {
                layer.delShader(shader)
            }

            // Remove function
            removeFunction(function.functionId)

            layerListener.onLayersChanged()
        }
    }

    fun removeShader(functionLayer: IFunction, functionShader: IFunction) {
        val layer: FShaderLayer? = getLayer(functionLayer.functionId)
        if (layer != null) {
            // Mirrors applyShaders: a background is cleared instead of deleting shaders one by
            // one. The layer comes from the stored table, not from findLayer.
            if (functionShader is EBackground && layer is FMediaLayer) {
                layer.setBackgroundShader(null)
            } else {
                val function = functionShader as IShaderFunction
                for (shader in function.shaders) {
                    layer.delShader(shader)
                }
            }

            // Remove shader
            removeFunction(functionShader.functionId)

            layerListener.onLayersChanged()
        }
    }

    fun removeShaders(function: IFunction, shaders: ArrayList<FCommonShader>) {
        // An empty list returns early, so no change is signalled; the function stays registered
        // either way.
        if (shaders.isEmpty()) return
        val layer = layerListener.findLayer(function)
        for (shader in shaders) {
            layer!!.delShader(shader)
        }
        layerListener.onLayersChanged()
    }

}
