/*
 * Handles the service's answer to the effect lookup started by DraftTransfer.transferEffects. A
 * non-zero result code moves the effect to failedList and restarts the transfer. An answer without
 * an item clears the transfer flag, so the effect stays unchanged and is not requested again.
 * Otherwise the item's resource is downloaded and EffectDownloadCallback, which receives this
 * object, finishes the effect.
 */
package app.draft.transfer;

import android.app.Activity;

import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.core.module.recycler.IApiRecycler;
import com.cylerix.core.api.entities.TransferEffectEntities;
import com.cylerix.core.models.shader.EffectObject;
import app.editor.log.Md5Utils2;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.EffectsTag;

import java.io.File;

import app.media.PathUtils;
import app.download.OkHttpToolkit;

public final class EffectTransferCallback extends ApiCallback<TransferEffectEntities> {
    public final EffectObject object;
    public final Activity activity;
    public final ShortVideoInfoImp imp;
    public final Runnable runnable;
    public final EffectsTag tag;

    public EffectTransferCallback(IApiRecycler apiRecycler, EffectObject object, Activity activity, ShortVideoInfoImp imp, Runnable runnable, EffectsTag data) {
        super(apiRecycler);
        this.object = object;
        this.activity = activity;
        this.imp = imp;
        this.runnable = runnable;
        this.tag = data;
    }

    @Override
    public void onResult(int i, TransferEffectEntities transferEffectEntities) {
        if (i != 0) {
            DraftTransfer.getPendingList().remove(object);
            DraftTransfer.getFailedList().add(object);
            DraftTransfer.startTransfer(activity, imp, false, runnable);
            return;
        }
        if (transferEffectEntities == null || transferEffectEntities.item == null) {
            DraftTransfer.getPendingList().remove(object);
            tag.setEffectTransfer(false);
            DraftTransfer.startTransfer(activity, imp, false, runnable);
            return;
        }

        // 下载特效文件
        final OkHttpToolkit.DownloadRequest<Void> request = new OkHttpToolkit.DownloadRequest<>();
        request.url = transferEffectEntities.item.url;
        request.taskId = transferEffectEntities.item.url;
        // The suffix is .zip whenever "zip" appears anywhere in the lowercased URL, not only at
        // its end; everything else is saved as .jpg. The file name is the MD5 of the URL, so the
        // same URL always targets the same file.
        final String suffix = request.url.toLowerCase().contains("zip".toLowerCase()) ? ".zip" : ".jpg";
        String saveFilePath = PathUtils.getTransferDir() + "/" + Md5Utils2.md5String(transferEffectEntities.item.url) + suffix;
        request.target = new File(saveFilePath);
        OkHttpToolkit.download(request, new EffectDownloadCallback(this, suffix, transferEffectEntities));
    }
}
