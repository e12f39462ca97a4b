/*
 * Supplies a sound list view with remote music pages, locally downloaded sounds and music
 * categories, and keeps the download database in step with files on disk. loadSounds() picks the
 * source: a positive page size requests a page from the music module when a network is available,
 * and otherwise the stored downloads are read. Both paths convert entries to WebMusicInfo, with a
 * local path derived from the music URL, and hand the list to the view callback. requestPage and
 * nextPage are shared paging state: a refresh resets them and each remote response advances them.
 */
package app.music.scan

import app.editor.log.FileUtils2
import app.media.PathUtils
import app.music.view.SoundListView
import app.permission2.PermissionManager
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.MusicInfo
import com.cylerix.core.api.entities.MusicRs
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.dao.model.DownLoadSoundInfo
import com.cylerix.core.module.CoreService
import app.editor.log.Md5Utils2
import com.cylerix.model.WebMusicInfo
import java.io.File

class MusicListPresenter(mView: SoundListView.SoundListCallback) : DisposableLifecycleDelegate(),
    SoundListView {
    val view: SoundListView.SoundListCallback = mView
    /**
     * 0 means no further page is known. Only toWebMusicInfos() and a refresh change it.
     */
    private var nextPage = 0
    /**
     * The page number sent with the next remote request. It starts at 1, goes back to 1 on
     * refresh, and moves to the page number the server reports next.
     */
    var requestPage = 1

    override fun getNextPage(): Int {
        return nextPage
    }

    /**
     * 下载完成后，本地化数据
     */
    override fun updateSoundInfo(webMusicInfo: WebMusicInfo) {
        val soundInfo = DownLoadSoundInfo().apply {
            soundId = webMusicInfo.id.toLong()
            soundName = webMusicInfo.musicName
            soundUrl = webMusicInfo.musicUrl
            soundPath = webMusicInfo.localPath
            soundSize = webMusicInfo.size
            // Stores duration as it is, and toLocalSoundInfos() copies soundTimes straight back
            // into duration, so both keep the same scale.
            soundTimes = webMusicInfo.duration.toInt()
            soundAddTime = System.currentTimeMillis()
        }
        CoreService.getInstance().musicModule.addDownLoadSound(soundInfo)
    }

    /**
     * 删除本地音乐数据
     */
    override fun appendSoundList(selectWebMusicInfoList: ArrayList<WebMusicInfo>) {
        // Each selected item's database record is deleted, and then its file if it has one, on the
        // light thread pool. The view hears onDelSound only after the whole loop has finished.
        ThreadPoolUtils.executeLight(object : ThreadPoolUtils.ThreadPoolRunnable() {
            override fun doInBackground() {
                for (webMusicInfo in selectWebMusicInfoList) {
                    deleteSoundById(webMusicInfo.id.toLong())
                    // Items with a null or empty local path only lose their database record.
                    if (!webMusicInfo.localPath.isNullOrEmpty()) {
                        FileUtils2.deleteFileOrDir(File(webMusicInfo.localPath))
                    }
                }
            }

            override fun onPostExecute() {
                super.onPostExecute()
                view.onDelSound()
            }
        })
    }

    override fun showSoundPageResult(refresh: Boolean, pageSize: Int) {
        loadSounds(refresh, pageSize)
    }

    override fun onSoundRefreshComplete() {
        // Finishing a refresh triggers a category load.
        loadCategories()
    }

    fun deleteSoundById(id: Long) {
        CoreService.getInstance().musicModule.deleteDownLoadSound(id)
    }

    /**
     * 音乐分类列表
     */
    private fun loadCategories() {
        // With network type 0 the view gets an empty category list and no request is made.
        if (CoreUtils.getNetworkType(context) == 0) {
            view.getSoundCategoryList(emptyList())
        } else {
            CoreService.getInstance().musicModule.getSoundCategory(object :
                ApiCallback<MusicRs>(DefaultApiRecycler()) {
                override fun onResult(code: Int, rs: MusicRs?) {
                    // A null response becomes an empty list, so the view always receives a list.
                    val categoryList = if (rs == null) ArrayList<MusicInfo>() else rs.musicInfoList
                    view.getSoundCategoryList(categoryList)
                }
            })
        }
    }

    /**
     * 本地/网络 音乐列表
     */
    fun loadSounds(refresh: Boolean, pageSize: Int) {
        // A refresh starts paging again from page 1 with no known next page.
        if (refresh) {
            requestPage = 1
            nextPage = 0
        }
        if (pageSize > 0) {
            // With no network on this path, no request is made and the view is not called.
            if (CoreUtils.getNetworkType(context) != 0) {
                CoreService.getInstance().musicModule.getSoundList(
                    requestPage, pageSize,
                    object : ApiCallback<MusicRs>(DefaultApiRecycler()) {
                        override fun onResult(code: Int, rs: MusicRs?) {
                            view.onGetSoundList(refresh, toWebMusicInfos(rs))
                        }
                    })
            }
        } else {
            // A page size of zero or less selects the downloaded sounds stored locally.
            val list = CoreService.getInstance().musicModule.downLoadSoundList
            view.onGetSoundList(refresh, toLocalSoundInfos(list))
        }
    }

    private fun toWebMusicInfos(rs: MusicRs?): ArrayList<WebMusicInfo> {
        val musicInfo = ArrayList<WebMusicInfo>()
        if (rs != null) {
            // Example: with requestPage 1, a server nextPage of 2 sets both requestPage and
            // nextPage to 2. If the server returns nextPage equal to requestPage, nextPage becomes
            // 0 and requestPage is left as it is.
            nextPage = if (rs.nextPage != requestPage) {
                requestPage = rs.nextPage
                rs.nextPage
            } else {
                0
            }
            for (item in rs.musicInfoList) {
                val webMusicInfo = WebMusicInfo()
                webMusicInfo.musicUrl = item.musicUrl
                webMusicInfo.musicName = item.musicName
                webMusicInfo.id = item.musicId
                // The server's musicTimes value is multiplied by 1000 before it is stored as
                // duration.
                webMusicInfo.duration = item.musicTimes * 1000
                webMusicInfo.size = item.musicSize
                webMusicInfo.isize = item.musicSizeKb
                // The path is the music directory plus the MD5 of the URL plus ".mp3", so the same
                // URL always maps to the same file.
                webMusicInfo.localPath =
                    StringBuffer(100).append(PathUtils.getMusicDir()).append("/")
                        .append(Md5Utils2.md5String(webMusicInfo.musicUrl)).append(".mp3").toString()
                webMusicInfo.checkExists()
                musicInfo.add(webMusicInfo)
            }
        }
        return musicInfo
    }

    /**
     * The local path is rebuilt from the stored URL rather than read from soundPath. Entries whose
     * file does not exist are left out and their ids are collected.
     */
    private fun toLocalSoundInfos(list: List<DownLoadSoundInfo>?): ArrayList<WebMusicInfo> {
        val musicInfo = ArrayList<WebMusicInfo>()
        val dels = ArrayList<Long>()
        if (list != null) {
            list.forEach {
                WebMusicInfo().apply {
                    musicUrl = it.soundUrl
                    musicName = it.soundName
                    // The Long id is narrowed to Int.
                    id = it.soundId.toInt()
                    duration = it.soundTimes
                    size = it.soundSize
                    localPath =
                        StringBuffer(100).append(PathUtils.getMusicDir()).append("/")
                            .append(Md5Utils2.md5String(musicUrl)).append(".mp3").toString()
                    checkExists()
                    if (exists()) {
                        musicInfo.add(this)
                    } else {
                        dels.add(this.id.toLong())
                    }
                }
            }
            if (dels.size > 0) {
                // Stale records are deleted only if both storage permissions are granted;
                // otherwise they stay in the database and are skipped again on the next load.
                if (PermissionManager.instance.checkPermissions(
                        fallbackContext, arrayOf(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                    ))
                ) {
                    CoreService.getInstance().musicModule.deleteDownLoadSoundList(dels)
                }
            }
        }
        return musicInfo
    }
}
