package app.editor.draft;

import com.cylerix.draft.data.IShortVideoInfo;
import com.cylerix.draft.data.ShortBatchImp;
import com.cylerix.draft.data.ShortTemplateImp;
import com.cylerix.draft.data.ShortVideoInfoImp;

import java.io.File;

import app.media.MediaFileUtils;
import app.media.util.DraftStore;

/**
 * Reads a draft back from the folder its row names (the JSON DraftStore.store wrote there), as
 * the class its type stands for: 2 a template, 3 a batch, any other an edited video.
 */
public final class DraftInfoFactory {

    /** Null when the folder holds no readable draft. */
    public static IShortVideoInfo create(int type, String basePath) {
        if (basePath == null) {
            return null;
        }
        String json = MediaFileUtils.readFileToString(new File(basePath, DraftStore.FILE_NAME));
        if (json == null) {
            return null;
        }
        if (type == 2) {
            return ShortTemplateImp.parseJson(json);
        } else if (type == 3) {
            return ShortBatchImp.parseJson(json);
        }
        return ShortVideoInfoImp.parseJson(json);
    }
}
