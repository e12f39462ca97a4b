/*
 * Interface that gives an FEngine, scene lists and two state flags; getScenes may return null,
 * while getSceneList may not.
 */
package com.cylerix.core.listener

import com.cylerix.core.models.media.Scene
import com.syvitia.video.framework.api.FEngine

import java.util.ArrayList

interface VirtualListener {
    fun getEngine(): FEngine

    fun getScenes(): ArrayList<Scene>?

    fun getSceneList(): ArrayList<Scene>

    fun isTemplateMode(): Boolean

    fun isReady(): Boolean
}
