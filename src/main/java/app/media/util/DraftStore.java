package app.media.util;

import com.cylerix.draft.data.IShortVideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a draft's JSON into its own folder (its base path), where DraftInfoFactory reads it back.
 */
public final class DraftStore {

    public static final String FILE_NAME = "draft.json";

    /** False when the draft has no folder or the file cannot be written. */
    public static boolean store(IShortVideoInfo info) {
        if (info.getBasePath() == null) {
            return false;
        }
        File dir = new File(info.getBasePath());
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, FILE_NAME))) {
            out.write(info.toJsonString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
