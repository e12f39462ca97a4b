/*
 * Records a home background in key_save_home_bg_info once its download succeeds. The stored JSON
 * list is parsed, an entry built from the constructor's server entity and the request's target
 * path is appended, and the list is written back along with the completion time. A failed or
 * cancelled download changes nothing, and progress updates are ignored.
 */
package app.home.background

import com.cylerix.core.api.entities.HomeBgREntities
import com.cylerix.core.api.entities.HomeBgRLocalEntities
import com.cylerix.core.agent.BgREvent
import com.cylerix.core.utils.ConfigMng
import app.download.OkHttpToolkit
import com.google.gson.Gson

class HomeBgDownloadCallback(private val entities: HomeBgREntities.Entities) :
    OkHttpToolkit.SimpleDownloadListener<Void?>() {
    public override fun onProgress(request: OkHttpToolkit.DownloadRequest<Void?>?, now: Long, speed: Long, total: Long) {
    }

    public override fun onFinished(request: OkHttpToolkit.DownloadRequest<Void?>?, success: Boolean, error: Throwable?, cancel: Boolean) {
        // The list is read again at finish time, so entries written by prepare or by other
        // downloads in the meantime stay in it.
        if (success) {
            val token = Gson().fromJson<MutableList<HomeBgRLocalEntities?>?>(
                ConfigMng.getInstance().getString("key_save_home_bg_info", ""), HomeBgLocalListTypeToken().type
            ) ?: ArrayList()
            BgREvent.onEventDownload(entities.id)
            val localEntities = HomeBgRLocalEntities()
            localEntities.beginTime = entities.beginTime
            localEntities.endTime = entities.endTime
            localEntities.id = entities.id
            localEntities.url = entities.url
            localEntities.localPath = request?.target?.absolutePath
            token.add(localEntities)
            ConfigMng.getInstance().putString("key_save_home_bg_info", Gson().toJson(token))
            ConfigMng.getInstance()
                .putLong("key_save_home_bg_download_complete_time", System.currentTimeMillis())
            ConfigMng.getInstance().commit()
        }
    }
}
