/*
 * Fills a music list view from a remote, paged category API and from locally stored collected,
 * downloaded and extracted music records, and handles collecting, renaming and deleting entries.
 * Except for extracted records, every record is turned into a WebMusicInfo whose local file path
 * is built from the MD5 of its URL. Each such item is checked for existence, gets its wave points
 * loaded and is marked as collected or not. Wave points come from a stored comma list, a JSON wave
 * file parsed in the background, or extraction from the audio, and each of these ends in
 * onRefreshItem. currentPage and nextPageLocal are shared by fetchMusicList and rsToWebList: a
 * fresh load resets them, and each API response moves them forward.
 */
package app.music.scan

import android.Manifest
import android.text.TextUtils

import com.cylerix.core.VirtualAudio
import com.cylerix.core.agent.ModuleTimeEvent
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.MusicRs
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.dao.model.CollectMusicInfo
import com.cylerix.core.dao.model.DownLoadMusicInfo
import com.cylerix.core.dao.model.ExtractMusicInfo
import com.cylerix.core.listener.AudioWaveListener
import com.cylerix.core.models.media.Music
import com.cylerix.core.module.CoreService
import app.util.DigestUtils
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.core.wave.AudioWaveInfo
import com.cylerix.model.AudioInfo
import com.cylerix.model.SoundInfo
import com.cylerix.model.WebMusicInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File

import app.editor.log.DeviceUtil
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2
import app.media.EditorUtils
import app.media.MediaFileUtils
import app.media.PathUtils
import app.music.view.MusicListView
import app.permission2.PermissionManager
import app.ui.lifecycle.DisposableLifecycleDelegate

/**
 * Serves as the MusicListView the list screen calls into and reports results back through mView
 * callbacks; fallbackContext from the lifecycle delegate is used for network and permission
 * checks.
 */
class WebMusicPresenter(val mView: MusicListView.MusicListCallback) : DisposableLifecycleDelegate(), MusicListView {

    /**
     * Page sent to the category API; set back to 1 on a fresh load and moved to the server's
     * nextPage in rsToWebList.
     */
    var currentPage: Int = 1 //当前页

    /**
     * Zero means there is no further page to request, either after a fresh-load reset or when the
     * server answered with the page already current.
     */
    override fun getNextPage(): Int = nextPageLocal //下一页

    /**
     * Renames the extracted-music record with this id in the database and returns the module's
     * result.
     */
    override fun checkMusicState(info: WebMusicInfo, newName: String): Boolean {
        return CoreService.getInstance().musicModule.updateExtractMusicTitle(info.id.toLong(), newName)
    }

    /**
     * Written only by fetchMusicList and rsToWebList; see getNextPage for the meaning of zero.
     */
    private var nextPageLocal: Int = 0

    /**
     * Does nothing for items whose file is missing or which have no download record looked up by
     * local path, because the when has no else branch; such items keep an empty wave until
     * extracted elsewhere.
     */
    fun loadWaveData(info: WebMusicInfo) {
        if (info.exists()) {
            val musicInfo = CoreService.getInstance().musicModule.getDownLoadMusic(info.localPath)
            when {
                // A non-empty stored wave that is not an existing file path is parsed as
                // comma-separated floats for an immediate display; a malformed entry makes toFloat
                // throw. The wave is then still extracted from the audio, and that result replaces
                // the parsed list.
                musicInfo != null && !TextUtils.isEmpty(musicInfo.getMusicWave())
                        && !FileUtils2.pathExists(musicInfo.getMusicWave()) -> {
                    val musicWave = musicInfo.getMusicWave()
                    val waves = musicWave.split(",")
                    info.waveList.clear()
                    for (wave in waves) {
                        info.waveList.add(wave.toFloat())
                    }
                    extractWaveData(info, Runnable {
                        mView.onRefreshItem(info)
                    })
                }
                // The stored wave is empty or is itself a path, so a wave file derived from the
                // local path is preferred and the stored path is only the fallback.
                musicInfo != null -> {
                    val waveDir = PathUtils.getWaveFilePath(
                        info.localPath
                    )
                    var wavePath = waveDir
                    if (!FileUtils2.pathExists(wavePath) && FileUtils2.pathExists(musicInfo.getMusicWave())) {
                        wavePath = musicInfo.getMusicWave()
                    }
                    if (FileUtils2.pathExists(wavePath)) {
                        // The background thread fills a scratch item, so info is only touched in
                        // onPostExecute and only when parsing produced points; an empty or failed
                        // parse leaves the current waves in place.
                        val loaded = WebMusicInfo()
                        ThreadPoolUtils.executeLight(object : ThreadPoolUtils.ThreadPoolRunnable() {
                            override fun doInBackground() {
                                WaveLoadRunnable(wavePath, loaded).run()
                            }

                            override fun onPostExecute() {
                                super.onPostExecute()
                                if (!loaded.waveList.isEmpty()) {
                                    info.waveList = loaded.waveList
                                    mView.onRefreshItem(info)
                                }
                            }
                        })
                    } else {
                        // No wave file exists at either path, so the points are computed from the
                        // audio itself.
                        extractWaveData(info, Runnable {
                            mView.onRefreshItem(info)
                        })
                    }
                }
            }
        }
    }

    override fun onRefreshComplete() {
        // Each refresh reloads the category list rather than the songs.
        loadCategories()
    }

    /**
     * Saves the item as a download record; duration is narrowed to Int and the add time is the
     * current clock.
     */
    override fun updateMusicInfo(webMusicInfo: WebMusicInfo) {
        val downLoadMusicInfo = DownLoadMusicInfo()
        downLoadMusicInfo.setMusicId(webMusicInfo.id.toLong())
        downLoadMusicInfo.setMusicName(webMusicInfo.musicName)
        downLoadMusicInfo.setMusicUrl(webMusicInfo.musicUrl)
        downLoadMusicInfo.setMusicPath(webMusicInfo.localPath)
        downLoadMusicInfo.setMusicSize(webMusicInfo.size)
        downLoadMusicInfo.setMusicTimes(webMusicInfo.duration.toInt())
        downLoadMusicInfo.setMusicAddTime(System.currentTimeMillis())
        downLoadMusicInfo.setMusician(webMusicInfo.musician)
        CoreService.getInstance().musicModule.addDownLoadMusic(downLoadMusicInfo)
    }

    /**
     * Shows extracted music; records whose files are gone are dropped inside extractedToWebList.
     */
    override fun setLoading(loadRecommend: Boolean) {
        // A null database result reaches the view as an empty list.
        val list = CoreService.getInstance().musicModule.getExtractMusicList()
        val musicList = if (list != null) extractedToWebList(list) else ArrayList()
        mView.onGetMusicList(loadRecommend, musicList)
    }

    /**
     * Deletes extracted-music records and their audio files off the calling thread, then tells the
     * view once all are done.
     */
    override fun showSearchResults(selectWebMusicInfoList: ArrayList<WebMusicInfo>) {
        ThreadPoolUtils.executeLight(object : ThreadPoolUtils.ThreadPoolRunnable() {
            override fun doInBackground() {
                for (item in selectWebMusicInfoList) {
                    CoreService.getInstance().musicModule.deleteExtractMusic(item.id.toLong())
                    if (!TextUtils.isEmpty(item.localPath)) {
                        FileUtils2.deleteFileOrDir(File(item.localPath))////删除下载完成的音频文件
                    }
                }
            }

            override fun onPostExecute() {
                super.onPostExecute()
                mView.onDelMusic()
            }
        })
    }

    override fun showPageResult(loadRecommend: Boolean, category: Int) {
        fetchMusicList(loadRecommend, category)
    }

    /**
     * true stores a collect record built from the item, false removes the collect record with this
     * id.
     */
    override fun setItemState(loadRecommend: Boolean, webMusicInfo: WebMusicInfo) {
        if (loadRecommend) {
            val collect = CollectMusicInfo()
            collect.setMusicId(webMusicInfo.id.toLong())
            collect.setMusicName(webMusicInfo.musicName)
            collect.setMusicUrl(webMusicInfo.musicUrl)
            collect.setMusicSize(webMusicInfo.size)
            collect.setMusicTimes(webMusicInfo.duration.toInt())
            collect.setMusicAddTime(System.currentTimeMillis())
            collect.setMusician(webMusicInfo.musician)
            collect.setMusicSizeKb(webMusicInfo.isize)
            CoreService.getInstance().musicModule.addCollectMusic(collect)
        } else {
            CoreService.getInstance().musicModule.deleteCollectMusic(webMusicInfo.id.toLong())
        }
    }

    /**
     * Same flow as showSearchResults but removes download records instead of extracted ones.
     */
    override fun showMusicList(selectWebMusicInfoList: ArrayList<WebMusicInfo>) {
        ThreadPoolUtils.executeLight(object : ThreadPoolUtils.ThreadPoolRunnable() {
            override fun doInBackground() {
                for (item in selectWebMusicInfoList) {
                    deleteMusicById(item.id.toLong())
                    if (!TextUtils.isEmpty(item.localPath)) {////删除下载完成的音频文件
                        FileUtils2.deleteFileOrDir(File(item.localPath))
                    }
                }
            }

            override fun onPostExecute() {
                super.onPostExecute()
                mView.onDelMusic()
            }
        })
    }

    /**
     * Does one database lookup per item; an item counts as collected exactly when a collect record
     * with its id exists.
     */
    override fun appendMusicList(list: ArrayList<WebMusicInfo>) {
        for (item in list) {
            item.isCollect = CoreService.getInstance().musicModule.getCollectMusic(item.id.toLong()) != null
        }
    }

    fun deleteMusicById(musicId: Long) {
        CoreService.getInstance().musicModule.deleteDownLoadMusic(musicId)
    }

    /**
     * With no network or a non-zero code the view gets an empty list, but a zero code with a null
     * response or null category list does not call the view at all; timing is logged only for code
     * 0.
     */
    private fun loadCategories() {
        if (DeviceUtil.isNetworkConnected(fallbackContext)) {
            val start = System.currentTimeMillis()
            CoreService.getInstance().musicModule.getMusicCategory(object : ApiCallback<MusicRs>(DefaultApiRecycler()) {
                override fun onResult(code: Int, rs: MusicRs?) {
                    if (code == 0) {
                        ModuleTimeEvent.onEvent(System.currentTimeMillis() - start, "music_time")
                        if (rs != null && rs.musicCategoryList != null) {
                            mView.getMusicCategoryList(rs.musicCategoryList)
                        }
                    } else {
                        mView.getMusicCategoryList(ArrayList())
                    }
                }

            })
        } else {
            mView.getMusicCategoryList(ArrayList())
        }
    }

    /**
     * category 0 or above reads the remote API, -1 reads collected music, and any other negative
     * value reads downloaded music. A remote request without network gives no callback to the
     * view.
     */
    private fun fetchMusicList(loadRecommend: Boolean, category: Int) {
        if (loadRecommend) {
            currentPage = 1
            nextPageLocal = 0
        }
        if (category >= 0) {
            if (DeviceUtil.isNetworkConnected(fallbackContext)) {
                CoreService.getInstance().musicModule.getMusicList(currentPage, category, object : ApiCallback<MusicRs>(DefaultApiRecycler()) {
                    override fun onResult(code: Int, rs: MusicRs?) {
                        // The result code is not checked: any non-null response is converted, and
                        // a null one becomes an empty list.
                        val musicList = if (rs != null) rsToWebList(rs) else ArrayList()
                        mView.onGetMusicList(loadRecommend, musicList)
                    }

                })
            }
        } else if (category == -1) {
            val list = CoreService.getInstance().musicModule.getCollectMusicList()
            mView.onGetMusicList(loadRecommend, collectedToWebList(list))
        } else {
            val list = CoreService.getInstance().musicModule.getDownLoadMusicList()
            mView.onGetMusicList(loadRecommend, downloadedToWebList(list))
        }
    }

    /**
     * The stored path is ignored and rebuilt from the URL hash. Records whose file is missing are
     * left out of the result, and they are deleted in bulk only when both storage permissions are
     * granted; otherwise they stay and are skipped again next time.
     */
    private fun downloadedToWebList(list: List<DownLoadMusicInfo>?): ArrayList<WebMusicInfo> {
        val musicList = ArrayList<WebMusicInfo>()
        val scanList = ArrayList<Long>()
        if (list != null) {
            for (downLoadMusic in list) {
                val item = WebMusicInfo()
                with(item) {
                    musicUrl = downLoadMusic.getMusicUrl()
                    musicName = downLoadMusic.getMusicName()
                    id = downLoadMusic.getMusicId().toInt()
                    duration = downLoadMusic.getMusicTimes().toInt()
                    size = downLoadMusic.getMusicSize()
                    musician = downLoadMusic.getMusician()
                    // A given URL always maps to musicDir/<md5 of URL>.mp3, so remote, collected
                    // and downloaded entries for the same URL point at the same file.
                    localPath =
                            StringBuffer(100).append(
                                PathUtils.getMusicDir()
                            )
                                    .append("/")
                                    .append(DigestUtils.md5String(musicUrl))
                                    .append(".mp3")
                                    .toString()
                    checkExists()
                }
                // Runs before the existence filter; loadWaveData itself returns early for missing
                // files.
                loadWaveData(item)

                if (item.exists()) {
                    musicList.add(item)
                } else {
                    scanList.add(item.id.toLong())
                }
            }
            if (scanList.size > 0 &&
                PermissionManager.getInstance().checkPermissions(
                    fallbackContext, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            ) {
                CoreService.getInstance().musicModule.deleteDownLoadMusicList(scanList)
            }
            appendMusicList(musicList)
        }
        return musicList
    }

    /**
     * Unlike the downloaded list, collected items are kept even when their file does not exist,
     * and nothing is deleted.
     */
    private fun collectedToWebList(list: List<CollectMusicInfo>?): ArrayList<WebMusicInfo> {
        val musicList = ArrayList<WebMusicInfo>()
        if (list != null) {
            for (collectMusic in list) {
                val item = WebMusicInfo()
                with(item) {
                    musicUrl = collectMusic.getMusicUrl()
                    musicName = collectMusic.getMusicName()
                    id = collectMusic.getMusicId().toInt()
                    duration = collectMusic.getMusicTimes().toInt()
                    size = collectMusic.getMusicSize()
                    isize = collectMusic.musicSizeKb
                    musician = collectMusic.musician
                    localPath =
                            StringBuffer(100).append(
                                PathUtils.getMusicDir()
                            )
                                    .append("/")
                                    .append(DigestUtils.md5String(musicUrl))
                                    .append(".mp3")
                                    .toString()
                    checkExists()
                }
                loadWaveData(item)
                musicList.add(item)
            }
            appendMusicList(musicList)
        }
        return musicList
    }

    /**
     * Both musicUrl and localPath take the stored file path; these items get no wave loading and
     * no collect flag.
     */
    private fun extractedToWebList(list: List<ExtractMusicInfo>?): ArrayList<WebMusicInfo> {
        val musicList = ArrayList<WebMusicInfo>()
        val scanList = ArrayList<Long>()
        if (list != null) {
            for (downLoadMusic in list) {
                val item = WebMusicInfo()
                with(item) {
                    musicUrl = downLoadMusic.getMusicPath()
                    musicName = downLoadMusic.getMusicTitle()
                    id = downLoadMusic.getId().toInt()
                    duration = downLoadMusic.getMusicTimes().toInt()
                    size = downLoadMusic.getMusicSize()
                    localPath = downLoadMusic.getMusicPath()
                    checkExists()
                }
                if (item.exists()) {
                    musicList.add(item)
                } else {
                    scanList.add(item.id.toLong())
                }
            }
            if (scanList.size > 0 &&
                PermissionManager.getInstance().checkPermissions(
                    fallbackContext, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            ) {
                CoreService.getInstance().musicModule.deleteExtractMusicList(scanList)
            }
        }
        return musicList
    }

    /**
     * Paging example: with currentPage 1 and a server nextPage of 2, both fields become 2, so the
     * next fetch asks for page 2. If the server then returns nextPage 2 again, nextPageLocal
     * becomes 0 and the view sees no further page.
     */
    private fun rsToWebList(rs: MusicRs?): ArrayList<WebMusicInfo> {
        val musicList = ArrayList<WebMusicInfo>()
        if (rs != null) {
            val nextPage = rs.nextPage
            if (nextPage != currentPage) {
                nextPageLocal = nextPage
                currentPage = nextPage
            } else {
                nextPageLocal = 0
            }
            for (musicInfo in rs.musicInfoList) {
                val item = WebMusicInfo()
                with(item) {
                    musicUrl = musicInfo.musicUrl
                    musicName = musicInfo.musicName
                    id = musicInfo.musicId
                    // The API duration is scaled by 1000, e.g. 215 becomes 215000, while
                    // downloaded and collected records are used as stored.
                    duration = musicInfo.musicTimes * 1000
                    size = musicInfo.musicSize
                    isize = musicInfo.musicSizeKb
                    musician = musicInfo.musician
                    localPath =
                            StringBuffer(100).append(
                                PathUtils.getMusicDir()
                            )
                                    .append("/")
                                    .append(DigestUtils.md5String(musicUrl))
                                    .append(".mp3").toString()
                    checkExists()
                }
                loadWaveData(item)
                musicList.add(item)
            }
            appendMusicList(musicList)
        }
        return musicList
    }

    /**
     * With a null item or empty path nothing is extracted and the runnable is never run.
     */
    private fun extractWaveData(musicInfo: WebMusicInfo?, runnable: Runnable) {
        if (musicInfo != null && !TextUtils.isEmpty(musicInfo.localPath)) {
            val src = AudioInfo(
                EditorUtils.millisSuffix(),
                musicInfo.localPath
            )
            src.setEndRecordTime(VirtualUtils.getVideoDuration(musicInfo.localPath))
            val info = SoundInfo(src)
            var music: Music = info.getMusic()
            // One wave point per 0.05 of duration, e.g. an intrinsicDuration of 12 asks for 240
            // points.
            val size = (music.intrinsicDuration / 0.05f).toInt()
            VirtualAudio.getWavePointInfo(info.path, size,
                object : AudioWaveListener {
                    override fun onWaveUpdate(waveInfo: AudioWaveInfo) {
                        // Each point is cubed and multiplied by max = (30dp × 3/4) / gain³, so a
                        // point equal to the gain maps to three quarters of 30dp. For example,
                        // with gain 1 a point of 0.5 becomes 0.125 × max.
                        var max =
                            (DisplayUtil.dpToPx(30f) * 3f / 4 / Math.pow(waveInfo.getGain().toDouble(), 3.0)).toFloat()
                        for (i in waveInfo.getPoints().indices) {
                            waveInfo.getPoints()[i] =
                                (Math.pow(waveInfo.getPoints()[i].toDouble(), 3.0) * max).toFloat()
                        }
                        info.setWavePoints(waveInfo.getPoints())
                        // The callback is passed on only when there are points; an empty result
                        // leaves the item's wave untouched.
                        if (!waveInfo.getPoints().isEmpty()) {
                            musicInfo.waveList = waveInfo.getPoints()
                            runnable.run()
                        }
                    }
                })
        }
    }




    /**
     * Runs synchronously inside the background task in loadWaveData and replaces the target's wave
     * list with the floats in a JSON array file.
     */
    private class WaveLoadRunnable(private val wavePath: String, private val musicInfo: WebMusicInfo) : Runnable {

        /**
         * Subclassing TypeToken keeps the ArrayList<Float> generic type for Gson at runtime.
         */
        class WaveTypeToken : TypeToken<ArrayList<Float>>()

        override fun run() {
            val waveString = MediaFileUtils.readFileToString(
                File(wavePath)
            )
            /**
             * A parse failure is swallowed and a null result, such as from empty file content,
             * skips the update, so in both cases the target's list keeps its previous contents.
             */
            try {
                val gson = Gson()
                val waves = gson.fromJson<ArrayList<Float>>(waveString, WaveTypeToken().type)
                if (waves != null) {
                    musicInfo.waveList.clear()
                    musicInfo.waveList.addAll(waves)
                }
            } catch (e: Exception) {
            }

        }
    }
}
