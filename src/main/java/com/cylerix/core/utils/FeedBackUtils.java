/*
 * Builds a feedback archive. It clears the previous temp folder and zip, then copies the log
 * folder, the log file and two database files into the temp folder. It zips that folder into the
 * video editor directory and returns the zip's path, or null on failure.
 */
package com.cylerix.core.utils;

import android.content.Context;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.account.DbModule;

import java.io.File;

import app.editor.log.FileUtils2;
import app.editor.log.ZipUtils;

public class FeedBackUtils {
    public static String createFeedbackZip(Context context) {
        // Clearing first keeps files from an earlier run out of the new archive.
        FileUtils2.deletePath(FileUtil.getFeedbackTempDir());
        FileUtils2.deleteFileOrDir(new File(FileUtil.getVideoEditorDir(), "feedbacktemp.zip"));

        FileUtils2.copyPath(FileUtil.ensureLocalLogDir(), FileUtil.getFeedbackTempDir() + File.separator + "reportLog");
        FileUtils2.copyPath(FileUtil.getLogFilePath(), FileUtil.getFeedbackTempDir() + File.separator + "log.txt");

        try {
            Long userId = CoreService.getInstance().getAccountModule().getUserId();
            String databaseDir = DbModule.getDatabaseDir(context);
            // Database paths are joined by plain concatenation, so the database directory string
            // has to end with a separator. The per-user file is named by the user id.
            FileUtils2.copyPath(databaseDir + "link_sys.db", FileUtil.getFeedbackTempDir() + File.separatorChar + "link_sys.db");

            FileUtils2.copyPath(databaseDir + userId, FileUtil.getFeedbackTempDir() + File.separatorChar + userId);
            ZipUtils.zipFile(FileUtil.getFeedbackTempDir(), FileUtil.getVideoEditorDir());
            // The returned path is built from the fixed name deleted at the start, not taken from
            // zipFile.
            return FileUtil.getVideoEditorDir() + File.separator + "feedbacktemp.zip";
        } catch (Exception e) {
            // A failure in the database copies or the zip step returns null. The log copies made
            // before the try block stay on disk.
            e.printStackTrace();
            return null;
        }
    }
}
