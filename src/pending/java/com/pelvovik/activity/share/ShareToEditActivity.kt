/*
 * Turns images or videos shared into the app by a send intent into editor scenes and passes them
 * to EditActivity. onCreate reports an event, then the task given to TaskRunner prepares the
 * activity helper and resolves scenes from the intent. The result then goes to launchEditor, which
 * rewrites that same incoming intent to target the editor. The activity finishes afterwards
 * whether or not anything was launched, and each shared stream that resolves becomes its own
 * one-media scene.
 */
package com.pelvovik.activity.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.FileUtil
import com.pelvovik.activity.EditActivity
import com.alvaza.VirtualVideo
import com.alvaza.models.MediaObject
import com.alvaza.models.Scene

import h.g_2
import h.h_2

import common.core.app.mvp.presenter.BasePresenter
import common.core.app.helper.ActivityHelper
import common.core.app.task.TaskRunner

import java.util.ArrayList
import java.util.concurrent.Callable

/**
 * 第三方跳转到剪辑页面调用该类
 */
class ShareToEditActivity : BaseActivity<BasePresenter>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AgentEvent.report("other_share")
        TaskRunner.execute(this@ShareToEditActivity, Runnable {
            h_2.d(Callable {
                ActivityHelper.prepare(this@ShareToEditActivity)
                resolveIntentScenes()
            }).i(g_2<ArrayList<Scene>?, ArrayList<MediaObject>?> {
                launchEditor(it.o())
                finish()
                null
            }, h_2.j)
        }, Runnable {
            finish()
        })
    }

    /**
     * Reads a single EXTRA_STREAM uri and returns one scene holding it, or an empty list when the
     * uri is absent or FileUtil cannot resolve it.
     */
    fun getSingleStreamScenes(): ArrayList<Scene> {
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        if (uri != null) {
            val result = ArrayList<Scene>()
            val mediaObject = FileUtil.getPathFromUri(this, uri)
            if (mediaObject != null) {
                val scene = VirtualVideo.createScene()
                scene.addMedia(mediaObject)
                result.add(scene)
            }
            return result
        }
        return ArrayList()
    }

    fun getMultipleStreamScenes(): ArrayList<Scene> {
        val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        val result = ArrayList<Scene>()
        // Uris that fail to resolve are skipped, so three shared files with one unreadable give
        // two scenes.
        uris?.forEach { uri ->
            val mediaObject = FileUtil.getPathFromUri(this, uri)
            if (mediaObject != null) {
                val scene = VirtualVideo.createScene()
                scene.addMedia(mediaObject)
                result.add(scene)
            }
        }
        return result
    }

    fun resolveIntentScenes(): ArrayList<Scene>? {
        val action = intent.action
        val mimeType = intent.type
        if (Intent.ACTION_SEND == action && mimeType != null) {
            if (mimeType.startsWith("image/")
                    || mimeType.startsWith("video/")) {
                return getSingleStreamScenes()
            }
        }
        else if (Intent.ACTION_SEND_MULTIPLE == action && mimeType != null) {
            if (mimeType.startsWith("image/")
                    || mimeType.startsWith("video/")) {
                return getMultipleStreamScenes()
            }
        }
        return null
    }

    fun launchEditor(scenes: ArrayList<Scene>?) {
        // Null or empty scenes start nothing.
        if (scenes != null && scenes.isNotEmpty()) {
            intent.putParcelableArrayListExtra("intent_extra_scene", scenes)
            intent.setClass(this@ShareToEditActivity, EditActivity::class.java)
            // The editor starts in a fresh task and the previous task is cleared.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("action_source", 0)
            intent.putExtra("action_source_index", 0)
            startActivity(intent)
        }
    }
}
