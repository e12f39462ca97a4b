/*
 * Finishes one transition transfer when its resource download ends, in the same way
 * EffectDownloadCallback does for effects. On success it unpacks .zip downloads, sets the tag's
 * data id, URL, sort id and local path, clears the transfer flag and caches the tag under the
 * service URL; a failed download moves the transition to failedList. Either way it calls
 * DraftTransfer.startTransfer so the driver resumes with its next pass.
 */
package app.draft.transfer;

import com.cylerix.core.api.entities.TransferTransitionEntities;
import com.cylerix.core.utils.Unzip;

import java.io.File;
import java.io.IOException;

import app.media.PathUtils;
import app.download.OkHttpToolkit;

public class TransitionDownloadCallback extends OkHttpToolkit.SimpleDownloadListener<Void> {

    public final TransitionTransferCallback outer;
    public final String suffix;
    public final TransferTransitionEntities entities;

    public TransitionDownloadCallback(TransitionTransferCallback outer, String suffix, TransferTransitionEntities entities) {
        this.outer = outer;
        this.suffix = suffix;
        this.entities = entities;
    }

    @Override
    public void onFinished(OkHttpToolkit.DownloadRequest<Void> request, boolean isSuccess, Throwable e, boolean fromCache) {
        if (isSuccess) {
            String path = request.target.getAbsolutePath();
            if (suffix.contains("zip")) {
                // The unzip directory is named by the hash of the downloaded file's path, so the
                // same download always unpacks into the same place.
                File f = new File(PathUtils.getUnzipDir(), "" + path.hashCode());
                try {
                    // If unzipping throws, the transition is moved to the failed list and
                    // nothing is cached.
                    path = Unzip.unzipFile(request.target, f.getAbsolutePath(), true);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    DraftTransfer.getPendingList().remove(outer.object);
                    DraftTransfer.getFailedList().add(outer.object);
                    DraftTransfer.startTransfer(outer.activity, outer.imp, false, outer.runnable);
                    return;
                }
            }
            // Using the URL's hash as data id gives the same id that transferTransitions assigns
            // when it finds this tag in the cache.
            outer.info.setDataId(entities.item.url.hashCode());
            outer.info.setUrl(entities.item.url);
            outer.info.setTransfer(false);
            outer.info.setSortId(entities.item.sortId);

            outer.info.setPath(path);
            outer.object.setName(path);
            outer.object.setData(outer.info);

            DraftTransfer.getTransferredCache().put(entities.item.url, outer.info);

            DraftTransfer.getPendingList().remove(outer.object);
        } else {
            DraftTransfer.getPendingList().remove(outer.object);
            DraftTransfer.getFailedList().add(outer.object);
        }

        DraftTransfer.startTransfer(outer.activity, outer.imp, false, outer.runnable);
    }

    @Override
    public void onProgress(OkHttpToolkit.DownloadRequest<Void> request, long total, long count, long speed) {
    }
}
