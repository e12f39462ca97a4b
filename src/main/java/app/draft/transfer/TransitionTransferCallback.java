/*
 * Handles the service's answer to the transition lookup started by
 * DraftTransfer.transferTransitions. A non-zero code moves the transition to failedList and
 * restarts the transfer. An answer without an item removes the transition from its scene, so the
 * draft continues without it. Otherwise the file at the tag's current path is deleted, the item's
 * resource is downloaded, and TransitionDownloadCallback finishes the tag.
 */
package app.draft.transfer;

import android.app.Activity;

import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.IApiRecycler;
import com.cylerix.core.api.entities.TransferTransitionEntities;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.TransitionObject;
import app.editor.log.Md5Utils2;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.TransitionTagInfo;

import java.io.File;

import app.media.PathUtils;
import app.download.OkHttpToolkit;
import app.editor.log.FileUtils2;

/**
 * 草稿箱转场素材转换回调
 */
public final class TransitionTransferCallback extends ApiCallback<TransferTransitionEntities> {
    public final TransitionObject object;
    public final Activity activity;
    public final ShortVideoInfoImp imp;
    public final Runnable runnable;
    public final Scene scene;
    public final TransitionTagInfo info;

    public TransitionTransferCallback(IApiRecycler apiRecycler, TransitionObject object, Activity activity, ShortVideoInfoImp imp, Runnable runnable, Scene scene, TransitionTagInfo info) {
        super(apiRecycler);
        this.object = object;
        this.activity = activity;
        this.imp = imp;
        this.runnable = runnable;
        this.scene = scene;
        this.info = info;
    }

    @Override
    public void onResult(int i, TransferTransitionEntities transitionEntities) {
        if (i != 0) {
            DraftTransfer.getPendingList().remove(object);
            DraftTransfer.getFailedList().add(object);
            DraftTransfer.startTransfer(activity, imp, false, runnable);
            return;
        }
        if (transitionEntities == null || transitionEntities.item == null) {
            DraftTransfer.getPendingList().remove(object);
            // An effect without a match is kept, but a transition without one is dropped; its
            // transfer flag stays set, yet transferTransitions no longer finds a transition on
            // this scene.
            scene.setTransition(null);
            DraftTransfer.startTransfer(activity, imp, false, runnable);
            return;
        }

        // 下载转场特效文件
        FileUtils2.deletePath(info.getPath());
        final OkHttpToolkit.DownloadRequest<Void> request = new OkHttpToolkit.DownloadRequest<>();
        request.url = transitionEntities.item.url;
        request.taskId = transitionEntities.item.url;
        // Same naming as for effects: .zip when the lowercased URL contains "zip" anywhere, .jpg
        // otherwise, under the MD5 of the URL in the transfer directory.
        final String suffix = request.url.toLowerCase().contains("zip".toLowerCase()) ? ".zip" : ".jpg";
        String saveFilePath = PathUtils.getTransferDir() + "/" + Md5Utils2.md5String(transitionEntities.item.url) + suffix;
        request.target = new File(saveFilePath);
        OkHttpToolkit.download(request, new TransitionDownloadCallback(this, suffix, transitionEntities));
    }
}
