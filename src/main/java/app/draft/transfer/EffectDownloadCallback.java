/*
 * Finishes one effect transfer when its resource download ends. On success it unpacks .zip
 * downloads, points the effect's tag and name at the local file, clears the tag's transfer flag
 * and caches the tag under the service URL; a failed download or unzip moves the effect from
 * pendingList to failedList. In every case DraftTransfer.startTransfer is called again so the next
 * pass continues the migration.
 */
package app.draft.transfer;

import com.cylerix.core.api.entities.TransferEffectEntities;
import com.cylerix.core.utils.Unzip;

import java.io.File;
import java.io.IOException;

import app.media.PathUtils;
import app.download.OkHttpToolkit;

public class EffectDownloadCallback extends OkHttpToolkit.SimpleDownloadListener<Void> {

    public final EffectTransferCallback outer;
    public final String suffix;
    public final TransferEffectEntities entities;

    public EffectDownloadCallback(EffectTransferCallback outer, String suffix, TransferEffectEntities entities) {
        this.outer = outer;
        this.suffix = suffix;
        this.entities = entities;
    }

    @Override
    public void onFinished(OkHttpToolkit.DownloadRequest<Void> request, boolean isSuccess, Throwable t, boolean fromCache) {
        if (isSuccess) {
            String path = request.target.getAbsolutePath();
            // The suffix was chosen by EffectTransferCallback, so only downloads it named .zip are
            // unpacked, into a directory named by the hash of the downloaded path; the effect then
            // uses the path Unzip returns instead of the archive.
            if (suffix.contains("zip")) {
                File f = new File(PathUtils.getUnzipDir(),  "" + path.hashCode());
                try {
                    // If unzipping throws, the download counts as failed.
                    path = Unzip.unzipFile(request.target, f.getAbsolutePath(), true);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    DraftTransfer.getPendingList().remove(outer.object);
                    DraftTransfer.getFailedList().add(outer.object);
                    DraftTransfer.startTransfer(outer.activity, outer.imp, false, outer.runnable);
                    return;
                }
            }
            outer.tag.setLocalPath(path);
            outer.tag.setUrl(entities.item.url);
            outer.tag.setEffectTransfer(false);
            outer.tag.setSortId(entities.item.sortId);

            outer.object.setName(path);
            outer.object.setData(outer.tag);

            // Later effects whose tag URL equals this key are finished by transferEffects straight
            // from the cache, without another request.
            DraftTransfer.getTransferredCache().put(entities.item.url, outer.tag);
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
