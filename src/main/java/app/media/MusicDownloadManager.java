/*
 * Process-wide tracker for online music downloads. It holds registered tracks, their URLs,
 * download requests keyed by URL, and per-track progress keyed by a long id. startDownload allows
 * one download at a time through the downloading flag and writes to a randomly named file in the
 * music directory. Its callbacks update progressMap and post MusicChangeNotifi events on the
 * default EventBus: type 11 for progress, 12 for success and 13 for cancel. On success the file is
 * renamed to a name built from the MD5 of its URL.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.cylerix.core.agent.AgentEvent;
import app.util.DigestUtils;
import com.cylerix.model.MusicLineProgress;
import com.cylerix.model.WebMusicInfo;
import com.cylerix.music.model.MusicChangeNotifi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import app.download.OkHttpToolkit;

import org.greenrobot.eventbus.EventBus;

/**
 * 在线音乐下载管理器
 */
public class MusicDownloadManager {
    public Map<String, OkHttpToolkit.DownloadRequest> downloadTasks = new HashMap<>();
    public ArrayList<String> musicUrls = new ArrayList<>();
    public ArrayList<WebMusicInfo> musicList = new ArrayList<>();
    public LongSparseArray<MusicLineProgress> progressMap = new LongSparseArray<>();
    public boolean downloading = false;
    /**
     * volatile lets double-checked locking in getInstance publish a fully constructed instance.
     */
    public volatile static MusicDownloadManager instance = null;

    public static MusicDownloadManager getInstance() {
        if (instance == null) {
            synchronized (MusicDownloadManager.class) {
                if (instance == null) {
                    instance = new MusicDownloadManager();
                }
            }
        }
        return instance;
    }

    public void startDownload(final Context context, final long mid, final String url) {
        // A call made while a download runs is dropped, not queued. Only onFinished clears the
        // flag.
        if (downloading) {
            return;
        }
        downloading = true;
        UiLogger.logDebug("MusicThreadUtils", "addDownLoad:mid:" + mid);
        StringBuffer target = new StringBuffer(100);
        // A random temporary name keeps a partial file from taking the final name.
        target.append(PathUtils.getMusicDir()).append("/").append(UUID.randomUUID()).append(".mp3");

        OkHttpToolkit.DownloadRequest downloadRequest = new OkHttpToolkit.DownloadRequest<>();
        downloadRequest.url = url;
        // The music id travels in the size field, and every callback reads it back from there as
        // the id.
        downloadRequest.size = mid;
        downloadRequest.target = new File(target.toString());
        // The URL is the task id and also the key passed to putTask below.
        downloadRequest.taskId = url;
        OkHttpToolkit.download(downloadRequest, new OkHttpToolkit.SimpleDownloadListener() {
            @Override
            public void onProgress(OkHttpToolkit.DownloadRequest request, long total, long offSet, long curOffset) {
                // Converts bytes to a whole percent. For example, 512 of 2048 gives 0.25, which
                // becomes 25.
                float cur = (float) curOffset / (float) total;
                int progress = (int) (cur * 100);
                UiLogger.logDebug("MusicThreadUtils", "onProgress:mid:" + request.size + " progress:" + progress);
                // Progress events are posted only for ids registered earlier through putProgress.
                MusicLineProgress mProgress = progressMap.get(request.size);
                if (mProgress != null) {
                    mProgress.progress = progress;
                    progressMap.put(request.size, mProgress);
                    MusicChangeNotifi apic = new MusicChangeNotifi();
                    apic.setType(11);
                    apic.setMMusicId(request.size);
                    EventBus.getDefault().post(apic);
                }
            }

            @Override
            public void onFinished(OkHttpToolkit.DownloadRequest request, boolean isSuccess, Throwable error, boolean isCanceled) {
                if (isSuccess) {
                    UiLogger.logDebug("MusicThreadUtils", "Finished:mid:" + request.size);
                    StringBuffer f = new StringBuffer(100);
                    // The same URL always maps to the same final file. Any existing file there is
                    // deleted before the rename.
                    f.append(PathUtils.getMusicDir()).append("/").append(DigestUtils.md5String(url)).append(".mp3");
                    File finalFile = new File(f.toString());
                    // Reads the request captured from startDownload, which is the same object
                    // passed to download.
                    File target = downloadRequest.target;
                    FileUtils2.deleteFileOrDir(finalFile);
                    target.renameTo(finalFile);
                    AgentEvent.report("music_download_success");

                    MusicChangeNotifi apic2 = new MusicChangeNotifi();
                    apic2.setType(12);
                    apic2.setMMusicId(request.size);
                    EventBus.getDefault().post(apic2);
                    progressMap.remove(request.size);
                    downloading = false;
                } else if (isCanceled) {
                    UiLogger.logDebug("MusicThreadUtils", "Canceled:mid:" + request.size);
                    progressMap.remove(request.size);
                    findMusicById(request.size);

                    MusicChangeNotifi apic2 = new MusicChangeNotifi();
                    apic2.setType(13);
                    apic2.setMMusicId(request.size);
                    EventBus.getDefault().post(apic2);
                    downloading = false;
                } else {
                    UiLogger.logDebug("MusicThreadUtils", "Failed:mid:" + request.size + " error:" + error);
                    progressMap.remove(request.size);
                    // A failure deletes the partial file and posts no event, unlike the success
                    // and cancel paths.
                    FileUtils2.deleteFileOrDir(request.target);
                    downloading = false;
                }
            }
        });
        // The task is registered after download has been called, keyed by URL.
        putTask(url, downloadRequest);
    }

    public void putTask(String taskId, OkHttpToolkit.DownloadRequest request) {
        downloadTasks.put(taskId, request);
    }

    public void addMusic(WebMusicInfo info) {
        String url = info.getMusicUrl();
        // The URL is stored once and only if non-empty; the track is checked separately by id
        // below.
        if (!TextUtils.isEmpty(url) && !musicUrls.contains(url)) {
            musicUrls.add(url);
        }
        boolean isadded = false;
        if (!musicList.isEmpty()) {
            for (WebMusicInfo m : musicList) {
                if (m != null && m.getId() == info.getId()) {
                    isadded = true;
                }
            }
        }
        if (!isadded) {
            musicList.add(info);
        }
    }

    public void putProgress(long mid, MusicLineProgress progress) {
        progressMap.put(mid, progress);
    }

    public OkHttpToolkit.DownloadRequest getTask(String taskId) {
        return downloadTasks.get(taskId);
    }

    /**
     * Sums getIsize over every registered track; an empty list gives 0.
     */
    public int getTotalSize() {
        int size = 0;
        if (!musicList.isEmpty()) {
            for (WebMusicInfo list : musicList) {
                size += list.getIsize();
            }
        }
        return size;
    }

    public ArrayList<WebMusicInfo> getMusicList() {
        return musicList;
    }

    public ArrayList<String> getMusicUrls() {
        return musicUrls;
    }


    public final WebMusicInfo findSameMusic(WebMusicInfo info) {
        for (WebMusicInfo m : musicList) {
            if (m.getId() == info.getId()) {
                return m;
            }
        }
        return null;
    }

    public final WebMusicInfo findMusicById(long musicId) {
        for (WebMusicInfo m : musicList) {
            if (m.getId() == musicId) {
                return m;
            }
        }
        return null;
    }

    public LongSparseArray<MusicLineProgress> getProgressMap() {
        return progressMap;
    }

    /**
     * Leaves the downloading flag as it is.
     */
    public void clearAll() {
        musicList.clear();
        downloadTasks.clear();
        musicUrls.clear();
        progressMap.clear();
    }

    /**
     * Removes the task and URL by the track's URL and the first track with the same id; any
     * progressMap entry stays.
     */
    public void removeDownload(WebMusicInfo apiSound) {
        UiLogger.logDebug("onDownloadProgress", "onDownloadProgress:removeDownLoad: info:" + apiSound.getMusicName());
        downloadTasks.remove(apiSound.getMusicUrl());
        musicUrls.remove(apiSound.getMusicUrl());

        WebMusicInfo sameMusic = findSameMusic(apiSound);
        if (sameMusic != null) {
            musicList.remove(sameMusic);
        }
    }
}
