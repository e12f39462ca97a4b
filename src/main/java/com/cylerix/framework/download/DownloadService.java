/*
 * Runs download commands delivered as intents on the JobIntentService background worker. Callers
 * put an integer "action" extra plus URL data into an intent and pass it to enqueue; onHandleWork
 * switches on that action and calls the DownloadManager created in onCreate. addDownload is the
 * helper that builds an add intent, with action 6. Commands 3 to 6 are skipped when their URL is
 * null or empty, and a missing or unmatched action does nothing.
 */
package com.cylerix.framework.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.download.DownloadManager;
import app.editor.log.UiLogger;

public class DownloadService extends JobIntentService {

    /**
     * Created in onCreate, so it exists before any onHandleWork call; every command goes through
     * this one instance.
     */
    public DownloadManager downloadManager;

    public static void enqueue(Context context, Intent work) {
        if (context == null)
            return;

        // Job id 0 is used for every enqueue, since JobIntentService expects one id per service
        // class.
        enqueueWork(context, DownloadService.class, 0, work);
    }

    /**
     * Sets no "id" or "task_class" extra, so for these intents onHandleWork reads null for both
     * and passes them to download.
     */
    public static void addDownload(Context context, String url, boolean isPaused) {
        if (context == null)
            return;

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("action", 6);
        intent.putExtra("url", url);
        intent.putExtra("is_paused", isPaused);
        enqueue(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        if (intent == null)
            return;

        // A missing extra gives -1, which no case matches, so the intent is ignored.
        int action = intent.getIntExtra("action", -1);
        switch (action) {
            case 7:
                downloadManager.shutdown();
                break;
            case 2:
                // Toggles the manager: a running one is stopped, an idle one is started.
                if (downloadManager.isRunning()) {
                    downloadManager.stopAllServices();
                } else {
                    downloadManager.startWorker();
                }
                break;
            case 3:
                String cancel = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(cancel)) {
                    downloadManager.cancelByUrl(cancel);
                }
                break;
            case 4:
                String pause = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(pause)) {
                    downloadManager.pauseByUrl(pause);
                }
                break;
            case 5:
                String remove = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(remove)) {
                    downloadManager.removeByUrl(remove);
                }
                break;
            case 6:
                String add = intent.getStringExtra("url");
                String id = intent.getStringExtra("id");
                UiLogger.logDebug("DownloadService","add :"+add);
                try{
                    // Skipping URLs already downloading keeps repeated add intents for one URL
                    // from starting a second download.
                    if (!TextUtils.isEmpty(add) && !downloadManager.isDownloading(add)) {
                        Class clazz = (Class) intent.getSerializableExtra("task_class");
                        downloadManager.download(id, add, clazz);
                        // The pause comes after download so that the task is registered before it
                        // is paused.
                        if (intent.getBooleanExtra("is_paused", false)) {
                            downloadManager.pauseByUrl(add);
                        }
                    }
                }catch (Throwable t){
                    UiLogger.logErrorWithTag("DownloadService","error class:"+t);
                }
                break;
            case 10:
                String[] urls = intent.getStringArrayExtra("urls");
                // A null or empty array is ignored, so keepOnly always receives at least one URL.
                if (urls != null && urls.length > 0) {
                    downloadManager.keepOnly(urls);
                }
                break;
        }
    }
}
