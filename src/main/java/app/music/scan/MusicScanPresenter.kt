/*
 * Finds audio on the device in two ways, keeps the music module's stored SD table in step with
 * what it finds, and reports results to a WebMusicLoadCallback. scanMediaStore reads the system
 * audio index, while showLoading (walk from the SD root) and setSelectedIds (walk from chosen
 * paths) walk the filesystem on a pool thread. The walks recurse through scanDirectory or
 * scanDirectoryLegacy and read tags in fillMusicInfo; each new track is posted to the view, and
 * onLoadOver follows at the end. All walks share the loading guard, the cancelled flag set through
 * setLoadMoreEnabled, the fileCount reported by getNextPage, and currentPath plus scanningDirs,
 * which stop directories being entered twice. setRefreshEnabled rebuilds the view's list from the
 * stored table and can start a new MediaStore pass.
 */
package app.music.scan

import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import app.media.AppContext
import app.music.view.WebMusicView
import app.music.view.WebMusicView.WebMusicLoadCallback
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.R
import com.cylerix.core.base.lib.utils.ThreadPoolUtils
import com.cylerix.core.dao.model.DownLoadMusicInfo
import com.cylerix.core.dao.model.ExtractMusicInfo
import com.cylerix.core.dao.model.SDMusicInfo
import com.cylerix.core.module.CoreService
import com.cylerix.model.MusicItem
import com.cylerix.model.ShowFileNameItem
import com.cylerix.model.WebMusicInfo
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.IOException
import java.text.DecimalFormat
import java.util.Locale

/**
 * 扫描本地音乐文件
 */
class MusicScanPresenter(mView: WebMusicLoadCallback) : DisposableLifecycleDelegate(), WebMusicView {
    /**
     * Receives every result; it is only assigned from the constructor here.
     */
    private var view: WebMusicLoadCallback? = mView
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * presenter, and callbacks posted from scan threads run there.
     */
    private val handler: Handler = Handler()
    /**
     * Stops a second walk from starting while one is running; it is set at the start and cleared
     * on cancel or in onPostExecute.
     */
    private var loading: Boolean = false
    /**
     * Read before each file or directory entry; once it is true, walks post onCancelLoad and
     * unwind.
     */
    private var cancelled: Boolean = false
    /**
     * Counts audio files of at least 1000 ms found by the walk, including ones already stored. It
     * is reset at the start of each walk.
     */
    private var fileCount: Int = 0
    /**
     * Recreated before each walk; when it fails or is null, fillMusicInfo falls back to the file
     * name and MediaPlayer.
     */
    private var metadataRetriever: MediaMetadataRetriever? = null
    /**
     * Canonical path of the entry entered last; a child that resolves to the same path is not
     * entered again.
     */
    private var currentPath: String = ""
    /**
     * Absolute paths of the directories on the current recursion path; a directory already in the
     * set is not walked again, which breaks loops formed by links.
     */
    private val scanningDirs = HashSet<String>()
    private val rootPath: String = "/"
    /**
     * Start of the full walk and the boundary for recursion: siblings of this directory are not
     * followed.
     */
    private val sdRootPath: File = File(AppContext.getSdRootPath())
    /**
     * Used only for the top-level listing in showLoading; deeper levels list everything and filter
     * hidden files in scanDirectory.
     */
    private val hiddenFilter: FileFilter = FileFilter { file -> !file.isHidden }

    private var cursor: Cursor? = null

    /**
     * Runs on a light pool thread, reads each MediaStore audio row newest-modified first, and
     * records new or changed tracks in the SD table; onPostExecute then reloads that table into
     * the view.
     */
    fun scanMediaStore() {
        val list = ArrayList<WebMusicInfo>()
        ThreadPoolUtils.executeLight(object : ThreadPoolUtils.ThreadPoolRunnable() {
            override fun doInBackground() {
                val musicModule = CoreService.getInstance().musicModule
                val map = musicModule.getSDMusicArrayMap()
                val sdList = ArrayList<SDMusicInfo>()
                cursor = appContext.contentResolver
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified DESC")
                // When the query yields no cursor, the view gets the empty list straight from the
                // background thread and no table sync happens.
                if (cursor == null) {
                    view?.onReturnFiles(list)
                    return
                }
                while (cursor!!.moveToNext()) {
                    val info = WebMusicInfo()
                    var path: String? = null
                    var title: String? = null
                    var duration: Long? = null
                    var size: Long? = null
                    var addTime: Long? = null
                    // A row whose path or title column is missing gets null for it; a row whose
                    // duration, size or add time cannot be read throws and is skipped by the
                    // continue.
                    try {
                        path = cursor?.getColumnIndex("_data")?.let { if (it != -1) cursor?.getString(it) else null }
                        title = cursor?.getColumnIndex("title")?.let { if (it != -1) cursor?.getString(it) else null }
                        duration = cursor?.getLong(cursor!!.getColumnIndex("duration"))
                        size = cursor?.getLong(cursor!!.getColumnIndex("_size"))
                        addTime = cursor?.getLong(cursor!!.getColumnIndex("date_added"))
                        info.setLocalPath(path)
                        info.setMusicName(title)
                        info.setArtName(title)
                        info.setDuration(duration!!)
                        // Size is shown in megabytes with two decimals, e.g. 5242880 bytes gives
                        // "5.00MB".
                        info.size = if (size != null) formatSize(size) else null
                        info.musicAddTime = addTime!!
                        info.checkExists()
                    } catch (e: Exception) {
                        continue
                    }
                    // Unknown path: a new row is queued. Known path with an add time of zero or
                    // less: the stored row gets the MediaStore date_added and is queued. Any other
                    // known path: nothing is queued.
                    if (!map.containsKey(path)) {
                        sdList += SDMusicInfo().apply {
                            setMusicPath(path)
                            setMusicTitle(title)
                            setMusicArt(title)
                            setMusicSize(info.size)
                            setMusicTimes(duration!!.toInt())
                            musicAddTime = addTime
                        }
                    } else {
                        val sdInfo = map[path]
                        if (sdInfo!!.musicAddTime!! <= 0) {
                            sdInfo.musicAddTime = addTime
                            sdList += sdInfo
                        }
                    }
                    // Tracks whose file exists go to the list; for a missing file the stored row
                    // with that path is deleted.
                    if (info.exists()) list += info else CoreService.getInstance().musicModule.deleteSDMusicByPath(path)
                    // sdList is not cleared between rows, so each call receives every entry
                    // gathered up to the current row.
                    if (sdList.size > 0) CoreService.getInstance().musicModule.addSDMusicList(sdList)
                }
                cursor?.close()
                CoreService.getInstance().musicModule.getSDMusicList()
            }

            // After the pass, the stored table is reloaded into the view; false stops that call
            // from starting another MediaStore query.
            override fun onPostExecute() {
                super.onPostExecute()
                setRefreshEnabled(false)
            }
        })
    }

    /**
     * Divides bytes by 1048576 and keeps two decimals, e.g. 1572864 gives "1.50MB".
     */
    fun formatSize(l: Long): String = DecimalFormat("0.00").format(l / 1048576.0) + "MB"

    /**
     * 获取某文件的大小文本
     * @param file file
     * @return String
     */
    fun getFileSizeText(file: File): String {
        // Size comes from available() on a new stream; a missing file is logged and reported as
        // "0.00MB". For example, 3145728 bytes gives "3.00MB".
        var size: Long = 0
        if (file.exists()) {
            size = FileInputStream(file).use { it.available().toLong() }
        } else {
            Log.e("获取文件大小", "文件不存在!")
        }
        val df = DecimalFormat("0.00")
        val size_m = size / 1048576.0
        return df.format(size_m) + "MB"
    }

    /**
     * Full walk from the SD root; it does nothing while another walk is running and resets the
     * counter and metadata reader before starting.
     */
    override fun showLoading() {
        if (loading) {
            return
        }
        loading = true
        fileCount = 0
        metadataRetriever?.release()
        metadataRetriever = MediaMetadataRetriever()
        val showFileNameList = ArrayList<ShowFileNameItem>()
        var files: Array<File>? = null
        val rootDir = sdRootPath.absolutePath
        ThreadPoolUtils.executeLight(object : ThreadPoolUtils.ThreadPoolRunnable() {
            override fun doInBackground() {
                loading = true
                val dir = if (rootDir != rootPath) File(rootDir) else File(rootPath)
                // Only non-hidden top-level entries are listed.
                files = dir.listFiles(hiddenFilter)
                // The stored paths are loaded once; scanDirectory skips files already in the SD,
                // download or extract tables.
                val map = CoreService.getInstance().musicModule.getSDMusicMap()
                val downMusicInfoMap = CoreService.getInstance().musicModule.getDownLoadMusicMap()
                val extractMusicInfoMap = CoreService.getInstance().musicModule.getExtractMusicMap()
                if (!cancelled && files != null) {
                    val rootFile = File(AppContext.getSdRootPath())
                    for (path in files!!) {
                        if (cancelled) {
                            loading = false
                            handler.post { view?.onCancelLoad() }
                            return
                        }
                        val item = ShowFileNameItem()
                        // Top-level directories are not walked here; apart from skipped names,
                        // they become selected items for the second pass below.
                        if (path.isDirectory) {
                            val fileDirName = path.name
                            if (isSkippedDir(fileDirName)) continue
                            // Only a directory that shares the root's parent and is not the root
                            // itself goes through isMusicFile; every other directory is queued.
                            if (path.parent == rootFile.parent && path.path != rootFile.path) {
                                if (path.isFile) {
                                    path.absolutePath.let { if (isMusicFile(it)) {
                                        item.setImageRes(R.drawable.select_music_scan_content)
                                        item.setMfileName(path.name)
                                        item.setMfilePath(path.absolutePath)
                                        item.setIsSelectFile(true)
                                        showFileNameList.add(item)
                                    } }
                                }
                            } else {
                                item.setImageRes(R.drawable.select_music_scan_content)
                                item.setMfileName(path.name)
                                item.setMfilePath(path.absolutePath)
                                item.setIsSelectFile(true)
                                showFileNameList.add(item)
                            }
                        } else if (path.isFile) {
                            scanDirectory(path, map, downMusicInfoMap, extractMusicInfoMap)
                        }
                    }
                    // Second pass: each queued directory is canonicalised and walked unless it is
                    // a system path, equals currentPath, or is a sibling of sdRootPath. An
                    // exception only skips that directory.
                    val selectedPaths = filterSelected(showFileNameList)
                    for (selectedPath in selectedPaths) {
                        if (cancelled) {
                            loading = false
                            handler.post { view?.onCancelLoad() }
                            return
                        }
                        try {
                            val selectedFile = File(selectedPath).canonicalFile
                            selectedFile.absolutePath.let { if (!isSystemPath(it) &&
                                    selectedFile.absolutePath != currentPath && (sdRootPath.parentFile != selectedFile.parentFile
                                            || sdRootPath == selectedFile)) {
                                currentPath = selectedFile.absolutePath
                                scanDirectory(selectedFile, map, downMusicInfoMap, extractMusicInfoMap)
                            } }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            // Clears the guard and passes the cancelled flag, so the view can tell a finished walk
            // from an aborted one.
            override fun onPostExecute() {
                super.onPostExecute()
                loading = false
                view?.onLoadOver(cancelled)
            }
        })
    }

    /**
     * Turns each stored row into a WebMusicInfo. The wave string is split on commas into floats,
     * e.g. "0.1,0.5,0.3" gives [0.1, 0.5, 0.3]. Rows whose file is gone are deleted by id. When b
     * is true, scanMediaStore runs afterwards and calls back here with false once it finishes.
     */
    override fun setRefreshEnabled(b: Boolean) {
        val list = CoreService.getInstance().musicModule.getSDMusicList()
        if (list != null) {
            val webList = ArrayList<WebMusicInfo>()
            for (sdInfo in list) {
                val info = WebMusicInfo()
                info.setLocalPath(sdInfo.musicPath)
                info.setMusicName(sdInfo.musicTitle)
                info.setArtName(sdInfo.musicArt)
                info.setDuration(sdInfo.musicTimes.toLong())
                info.size = sdInfo.musicSize
                if (!TextUtils.isEmpty(sdInfo.musicWave)) {
                    val waveString = sdInfo.musicWave
                    val frameArr = waveString.split(",")
                    info.waveList.clear()
                    frameArr.mapTo(info.waveList) { java.lang.Float.parseFloat(it) }
                }
                info.checkExists()
                if (info.exists()) webList += info
                else CoreService.getInstance().musicModule.deleteSDMusic(sdInfo.id)
            }
            view?.onReturnFiles(webList)
        }
        if (b) {
            scanMediaStore()
        }
    }

    /**
     * 获取音频文件的时长，失败时返回0
     */
    fun getDuration(s: String): Int {
        // Prepares a MediaPlayer synchronously and returns its duration in milliseconds, or 0 if
        // any step throws; the player is released in every case.
        var length = 0
        val player = MediaPlayer()
        try {
            player.setDataSource(s)
            player.prepare()
            length = player.duration
        } catch (ignored: Exception) {
        } finally {
            player.release()
        }
        return length
    }

    /**
     * 返回被选中的路径列表
     * @param items items
     */
    fun filterSelected(items: ArrayList<ShowFileNameItem>): ArrayList<String> {
        // Keeps the paths of flagged items in list order; every item built in this class is
        // flagged.
        val paths = ArrayList<String>()
        items.filter { it.isSelectFile }.mapTo(paths) { it.mfilePath }
        return paths
    }

    /**
     * If the text survives an ISO-8859-1 round trip unchanged, every char is at most U+00FF, so
     * the chars are taken as raw bytes and decoded as GBK; otherwise the text comes back as it
     * was. ASCII "Song" round-trips and decodes to "Song" again. Text holding CJK chars becomes
     * '?' in the round trip and is returned untouched.
     */
    fun fixGbkTitle(content: String): String {
        var fixed: String = content
        try {
            val data = fixed.toByteArray(charset("ISO-8859-1"))
            val result = String(data, charset("ISO-8859-1"))
            if (fixed == result) {
                val realData = fixed.toByteArray(charset("ISO-8859-1"))
                val realResult = String(realData, charset("GBK"))
                return realResult
            }
        } catch (ignored: Exception) {
        }
        return fixed
    }

    /**
     * 跳过不需要搜索的路径
     * @param path path
     */
    private fun isSkippedDir(path: String) = path == "17rd" || path == "proc"

    /**
     * Plain substring test against the data folder under the SD root, "/sys/", and one more fixed
     * fragment; recursive callers pass the path lower-cased.
     */
    private fun isSystemPath(path: String): Boolean {

        return path.indexOf(AppContext.getSdRootPath() + "data/") != -1
                || path.indexOf("/sys/") != -1 || path.indexOf("/sohu") != -1
    }

    /**
     * 是否是音乐文件
     * @param path path
     * @return boolean
     */
    private fun isMusicFile(path: String?): Boolean {
        // True only for a non-empty path with an extension accepted by checkValidExtMusicFile
        // whose file exists.
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            return MusicItem.checkValidExtMusicFile(path) && file.exists()
        }
        return false
    }

    /**
     * 填充音乐数据
     * @param info info
     */
    fun fillMusicInfo(info: SDMusicInfo, file: File?, isFromSdMusicInfo: Boolean) {
        // Fills title, duration and size from tags. If the reader is absent or throws (for
        // example, no duration tag makes toInt fail), title and size come from the file name and
        // file, and duration comes from getDuration. The fallback title is the text before the
        // first dot: "song.live.mp3" gives "song", while ".mp3" gives an empty title. With
        // isFromSdMusicInfo true the stored title is kept. A missing file leaves info untouched.
        var innerFile = file ?: File(info.musicPath)
        if (!innerFile.exists()) {
            return
        }
        //利用MediaMetadataRetriever获取到歌曲信息后根据其有没有信息判断是否设置
        var inited = false
        if (metadataRetriever != null) {
            try {
                if (innerFile.exists()) {
                    metadataRetriever!!.setDataSource(innerFile.absolutePath)
                    // 获取标题
                    if (!isFromSdMusicInfo) {
                        info.setMusicTitle(metadataRetriever!!.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        info.setMusicTitle(fixGbkTitle(info.musicTitle))
                    }
                    info.setMusicTimes(metadataRetriever!!.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toInt())
                    info.setMusicSize(getFileSizeText(innerFile))
                    inited = true
                }
            } catch (ignored: Exception) {
            }

        }
        if (!inited) {
            //这里可能获取不到信息
            if (!isFromSdMusicInfo) {
                try {
                    val name = innerFile.name
                    if (name.lastIndexOf('.') >= 0) {
                        try {
                            val title = innerFile.name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (title.isNotEmpty()) {
                                info.setMusicTitle(title[0])
                            } else {
                                info.setMusicTitle(innerFile.name)
                            }
                        } catch (e: Exception) {
                            info.setMusicTitle(innerFile.name)
                        }
                    } else {
                        info.setMusicTitle(innerFile.name)
                    }
                    info.setMusicSize(getFileSizeText(innerFile))
                } catch (e: Exception) {
                    info.setMusicTitle(innerFile.name)
                }
            }
            val time = getDuration(innerFile.absolutePath)
            info.setMusicTimes(time)
        }
    }

    /**
     * 自定义遍历
     * @param file file
     */
    fun scanDirectory(file: File, sdMusicInfoMap: Map<String, SDMusicInfo>,
                      downMusicInfoMap: Map<String, DownLoadMusicInfo>,
                      extractMusicInfoMap: Map<String, ExtractMusicInfo>) {
        // A missing path ends the branch the same way as a cancellation: loading is cleared and
        // onCancelLoad is posted.
        if (!file.exists() || cancelled) {
            loading = false
            handler.post { view?.onCancelLoad() }
            return
        }
        if (file.isFile && !file.isHidden) {
            var filePath: String? = null
            try {
                // The lower-cased path is only used for onScanFile and the extension check; the stored
                // path keeps its original case from absolutePath.
                filePath = file.canonicalPath.toLowerCase(Locale.getDefault())
            } catch (e: IOException) {
            }

            // onScanFile is called directly on the scanning thread, while onReturnFile below goes
            // through handler.
            view?.onScanFile(filePath!!)
            //如果这个文件不是纯音乐文件就不需要进行其他操作了
            if (MusicItem.checkValidExtMusicFile(filePath!!) && file.exists()) {
                val info = SDMusicInfo()
                info.setMusicTitle(file.name)
                info.setMusicPath(file.absolutePath)
                info.setMusicArt("")
                fillMusicInfo(info, file, false)
                //这里用来判断这个音频文件的时长，如果低于1秒就不显示了。
                if (info.musicTimes >= 1000) {
                    // Counted before the stored-table check, so known files are included.
                    fileCount++
                    //如果数据库中已经有了的话不就塞到里面了
                    if (!sdMusicInfoMap.containsKey(info.musicPath) && !downMusicInfoMap.containsKey(info.musicPath) && !extractMusicInfoMap.containsKey(info.musicPath)) {
                        // The row is stored before the view is told, so the next table reload
                        // already holds it.
                        CoreService.getInstance().musicModule.addSDMusic(info)
                        val webInfo = WebMusicInfo()
                        webInfo.setLocalPath(info.musicPath)
                        webInfo.setMusicName(info.musicTitle)
                        webInfo.setArtName(info.musicArt)
                        webInfo.setDuration(info.musicTimes.toLong())
                        webInfo.size = info.musicSize
                        handler.post { view?.onReturnFile(webInfo) }
                    }
                }
            }
        } else if (file.isDirectory) {
            // Already on the recursion path, so return without listing it again.
            if (!scanningDirs.add(file.absolutePath)) return
            try {
                val files = file.listFiles()
                if (files != null)
                    for (i in files.indices) {
                        if (cancelled) {
                            loading = false
                            handler.post { view?.onCancelLoad() }
                            return
                        }
                        // Children go through the lower-cased system-path test and the sibling
                        // rule. For example, with sdRootPath at /storage/emulated/0, walking
                        // /storage/emulated follows /storage/emulated/0 but skips
                        // /storage/emulated/obb.
                        if (!isSystemPath(files[i].absolutePath.toLowerCase()) && (sdRootPath.parentFile != files[i].parentFile || sdRootPath == files[i])) {
                            try {
                                // Canonical form resolves links, so the currentPath check compares
                                // real locations.
                                val strFile = File(files[i].canonicalPath)
                                if (strFile.absolutePath != currentPath) {
                                    currentPath = strFile.absolutePath
                                    scanDirectory(strFile, sdMusicInfoMap, downMusicInfoMap, extractMusicInfoMap)
                                }
                            } catch (e: IOException) {
                            }

                        }
                    }
                else
                    return
            } catch (e: Exception) {
            } finally {
                scanningDirs.remove(file.absolutePath)
            }

        }
    }

    /**
     * Same walk as scanDirectory, but it checks only the SD table for known paths and does not
     * skip hidden files.
     */
    fun scanDirectoryLegacy(file: File, sdMusicInfoMap: Map<String, SDMusicInfo>) {
        if (!file.exists() || cancelled) {
            loading = false
            handler.post { view?.onCancelLoad() }
            return
        }
        if (file.isFile) {
            var filePath: String? = null
            try {
                filePath = file.canonicalPath.toLowerCase(Locale.getDefault())
            } catch (e: IOException) {
            }

            view?.onScanFile(filePath!!)
            //如果这个文件不是纯音乐文件就不需要进行其他操作了
            if (MusicItem.checkValidExtMusicFile(filePath!!) && file.exists()) {
                val info = SDMusicInfo()
                info.setMusicTitle(file.name)
                info.setMusicPath(file.absolutePath)
                info.setMusicArt("")
                fillMusicInfo(info, file, false)
                if (info.musicTimes >= 1000) {
                    fileCount++
                    if (!sdMusicInfoMap.containsKey(info.musicPath)) {
                        CoreService.getInstance().musicModule.addSDMusic(info)
                        val webInfo = WebMusicInfo()
                        webInfo.setLocalPath(info.musicPath)
                        webInfo.setMusicName(info.musicTitle)
                        webInfo.setArtName(info.musicArt)
                        webInfo.setDuration(info.musicTimes.toLong())
                        webInfo.size = info.musicSize
                        handler.post { view?.onReturnFile(webInfo) }
                    }
                }
            }
        } else if (file.isDirectory) {
            if (!scanningDirs.add(file.absolutePath)) return
            try {
                val files = file.listFiles()
                if (files != null)
                    for (i in files.indices) {
                        if (cancelled) {
                            loading = false
                            handler.post { view?.onCancelLoad() }
                            return
                        }
                        if (!isSystemPath(files[i].absolutePath.toLowerCase()) && (sdRootPath.parentFile != files[i].parentFile || sdRootPath == files[i])) {
                            try {
                                val file1 = File(files[i].canonicalPath)
                                if (file1.absolutePath != currentPath) {
                                    currentPath = file1.absolutePath
                                    scanDirectoryLegacy(file1, sdMusicInfoMap)
                                }
                            } catch (e: IOException) {
                            }

                        }
                    }
                else
                    return
            } catch (e: Exception) {
            } finally {
                scanningDirs.remove(file.absolutePath)
            }

        }
    }

    /**
     * Walks the given paths: files are scanned at once and directories are queued for a second
     * pass with the same filters as showLoading. It returns at once if a walk is running.
     */
    override fun setSelectedIds(pathList: HashSet<String>) {
        if (loading) {
            return
        }
        loading = true
        fileCount = 0
        metadataRetriever?.release()
        metadataRetriever = MediaMetadataRetriever()
        val showFileNameList = ArrayList<ShowFileNameItem>()
        val selectedMedias = ArrayList<File>()
        ThreadPoolUtils.executeLight(object : ThreadPoolUtils.ThreadPoolRunnable() {
            override fun doInBackground() {
                loading = true
                for (path in pathList) {
                    selectedMedias.add(File(path))
                }
                val child = selectedMedias.toTypedArray()
                val map = CoreService.getInstance().musicModule.getSDMusicMap()
                // A cancellation seen here returns without posting onCancelLoad.
                if (cancelled) return
                val rootFile = File(AppContext.getSdRootPath())
                for (childFile in child) {
                    if (cancelled) {
                        loading = false
                        handler.post { view?.onCancelLoad() }
                        return
                    }
                    val item = ShowFileNameItem()
                    if (childFile.isDirectory) {
                        if (childFile.parent == rootFile.parent && childFile.path != rootFile.path) {
                            if (childFile.isFile) {
                                childFile.absolutePath.let { if (isMusicFile(it)) {
                                    item.setImageRes(R.drawable.select_music_scan_content)
                                    item.setMfileName(childFile.name)
                                    item.setMfilePath(childFile.absolutePath)
                                    item.setIsSelectFile(true)
                                    showFileNameList.add(item)
                                } }
                            }
                        } else {
                            item.setImageRes(R.drawable.select_music_scan_content)
                            item.setMfileName(childFile.name)
                            item.setMfilePath(childFile.absolutePath)
                            item.setIsSelectFile(true)
                            showFileNameList.add(item)
                        }
                    } else {
                        // A non-directory path, including one that no longer exists, goes to
                        // scanDirectoryLegacy, which posts onCancelLoad for a missing path.
                        scanDirectoryLegacy(childFile, map)
                    }
                }
                val selectedPaths = filterSelected(showFileNameList)
                for (selectedPath in selectedPaths) {
                    if (cancelled) {
                        loading = false
                        handler.post { view?.onCancelLoad() }
                        return
                    }
                    try {
                        val selectedFile = File(selectedPath).canonicalFile
                        selectedFile.absolutePath.let { if (!isSystemPath(it) &&
                                selectedFile.absolutePath != currentPath && (sdRootPath.parentFile != selectedFile.parentFile || sdRootPath == selectedFile)) {
                            currentPath = selectedFile.absolutePath
                            scanDirectoryLegacy(selectedFile, map)
                        } }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onPostExecute() {
                super.onPostExecute()
                loading = false
                view?.onLoadOver(cancelled)
            }
        })
    }

    /**
     * Sets the cancel flag; true stops running walks at their next check.
     */
    override fun setLoadMoreEnabled(enabled: Boolean) {
        cancelled = enabled
    }

    /**
     * Copies the track into an SDMusicInfo and stores it through updateSDMusicWave keyed by local
     * path. The wave is joined with commas, the format setRefreshEnabled parses back, and stays
     * unset when the list is empty.
     */
    override fun showMusicInfo(info: WebMusicInfo) {
        val musicInfo = SDMusicInfo()
        musicInfo.setMusicTitle(info.musicName)
        musicInfo.setMusicPath(info.localPath)
        musicInfo.setMusicSize(info.size)
        musicInfo.setMusicTimes(info.duration.toInt())
        musicInfo.setMusicAddTime(info.musicAddTime)
        if (!info.waveList.isEmpty()) {
            musicInfo.setMusicWave(TextUtils.join(",", info.waveList))
        }
        CoreService.getInstance().musicModule.updateSDMusicWave(musicInfo, info.localPath)
    }

    override fun isLoading(): Boolean {
        return loading
    }

    /**
     * Returns the count of qualifying files from the latest walk.
     */
    override fun getNextPage(): Int {
        return fileCount
    }

    fun getView(): WebMusicLoadCallback? = view
}
