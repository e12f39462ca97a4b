/*
 * Accepts image or video shares from other apps, turns each shared stream URI into a Scene holding
 * a MediaObject, and hands the scenes to EditActivity. onCreate first asks for storage permission
 * and simply finishes if it is refused. On grant, TaskRunner runs fetchScenesFromIntent, which
 * picks the single or multiple stream reader. A continuation on UI_THREAD_EXECUTOR then opens the
 * editor and finishes.
 */
package com.cylerix.edit.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.ads.AdManager
import app.permission.PermissionUtils
import app.ui.lifecycle.LifecycleListener
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.utils.FileUtil
import com.cylerix.edit.EditActivity
import task.Action1
import task.TaskRunner
import java.util.concurrent.Callable

class ShareToEditActivity : BaseActivity<LifecycleListener>() {

    /**
     * The choice depends on both action and MIME prefix: ACTION_SEND with "video/mp4" reads one
     * stream, while ACTION_SEND with "text/plain", a null type or any other action returns null.
     */
    fun fetchScenesFromIntent(): ArrayList<Scene>? {
        val action = intent.action
        val type = intent.type
        return when {
            Intent.ACTION_SEND == action && type != null -> {
                when {
                    type.startsWith("image/") ||
                            type.startsWith("video/") -> {
                        getSingleStreamScenes()
                    }
                    else -> null
                }
            }
            Intent.ACTION_SEND_MULTIPLE == action && type != null -> {
                when {
                    type.startsWith("image/") ||
                            type.startsWith("video/") -> {
                        getMultipleStreamScenes()
                    }
                    else -> null
                }
            }
            else -> null
        }
    }

    fun getSingleStreamScenes(): ArrayList<Scene> {
        // Only a Uri value yields a scene, and a URI with no file path is dropped, so the result
        // may be empty but is never null.
        val data: Any? = intent.extras?.get(Intent.EXTRA_STREAM)
        return ArrayList<Scene>().also {
            if (data is Uri) {
                val path = FileUtil.getFilePathFromUri(this, data)
                if (path != null) {
                    val scene = Scene()
                    scene.replaceMediaObject(MediaObject(path, null))
                    it.add(scene)
                }
            }
        }
    }

    fun getMultipleStreamScenes(): ArrayList<Scene> {
        val data = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        val result = ArrayList<Scene>()
        // A missing extra gives an empty list; unresolved URIs are skipped one by one, so three
        // URIs with one unresolvable give two scenes.
        data?.forEach {
            val path = FileUtil.getFilePathFromUri(this, it)
            if (path != null) {
                val scene = Scene()
                scene.replaceMediaObject(MediaObject(path, null))
                result.add(scene)
            }
        }
        return result
    }

    fun openEditWithScenes(scenes: ArrayList<Scene>?) {
        // With no scenes nothing is started, and the caller still finishes, so the activity closes
        // silently.
        if (!scenes.isNullOrEmpty()) {
            // The incoming intent is reused, so its original action, type and extras travel along
            // with the scenes.
            intent.putParcelableArrayListExtra("intent_extra_scene", scenes)
            intent.setClass(this, EditActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("action_source", 0)
            intent.putExtra("action_source_index", 0)
            startActivity(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AgentEvent.report("other_share")
        // Resolve the shared media once permission is granted; close otherwise.
        PermissionUtils.requestStoragePermissionWithFallback(this, {
            TaskRunner.call(Callable<ArrayList<Scene>?> {
                AdManager.closeAd(this@ShareToEditActivity)
                fetchScenesFromIntent()
            }).continueWith(object : Action1<ArrayList<Scene>?, ArrayList<MediaObject>?> {
                override fun then(task: TaskRunner<ArrayList<Scene>?>): ArrayList<MediaObject>? {
                    // The result may be null; finish runs whether or not the editor opened.
                    openEditWithScenes(task.getResult())
                    finish()
                    return null
                }
            }, TaskRunner.UI_THREAD_EXECUTOR)
        }, {
            finish()
        })
    }

}
