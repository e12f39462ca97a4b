/*
 * Supplies ACRA with a report sender that turns each crash report into JSON, logs it and writes it
 * to a local log file. ACRA asks enabled, which always returns true, and create, which hands out a
 * new CustomReportSender. send skips Google Play services reports whose trace holds "Results have
 * already been set" and adds the user id and app version under "AccountInfo" before serializing.
 * Each write replaces the file, so it holds only the latest report.
 */
package com.cylerix.videoeditor.acra;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.editor.log.AppInfo;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.json.JSONObject;

public class CustomACRACrashSend implements ReportSenderFactory {


    private void addCrashCount() {
        // The key is the fully qualified class name plus "CRASH_COUNT"; a missing value starts at
        // 0, so the first call stores 1, and apply persists it.
        int count = ConfigMng.getInstance().getInt(CustomACRACrashSend.class.getName() + "CRASH_COUNT", 0);
        ConfigMng.getInstance().putInt2(CustomACRACrashSend.class.getName() + "CRASH_COUNT", count + 1);
        ConfigMng.getInstance().apply();
    }


    @NonNull
    @Override
    public ReportSender create(Context context, @NonNull CoreConfiguration config) {
        //보내기 인터페이스 구현
        return new CustomReportSender();
    }

    /**
     * Non-static inner class, so each sender keeps a reference to the factory that created it.
     */
    public class CustomReportSender implements ReportSender {
        @Override
        public void send(@NonNull Context context, @NonNull CrashReportData report) throws ReportSenderException {
            // A null or empty trace is not filtered and the report is kept.
            if (isGMSException(report.getString(ReportField.STACK_TRACE))) {
                return;
            }
            try {
                JSONObject jsonCustom = new JSONObject();
                // 用户ID
                jsonCustom.put("UserId", CoreService.getInstance().getAccountModule().getUserId());
                // VersionCode
                jsonCustom.put("version", AppInfo.loadVersionCode(CoreService.getInstance().getContext()));

                // Added before toJSON so the account block appears in both the logged and the
                // written text.
                report.put("AccountInfo", jsonCustom);
                String ids = report.toJSON();
                UiLogger.logErrorNow("Crash: " + ids);
                // The leading newline means contents is never empty, so the isEmpty guard in
                // writeCrashLog does not stop this call.
                writeCrashLog(context, "\n" + ids);
            } catch (Exception exception) {
                // Failures here, including from getUserId or toJSON, are only logged; no
                // ReportSenderException is thrown from this block.
                exception.printStackTrace();
                UiLogger.logError("CustomACRACrashSend CustomACRACrashSend:" + exception.getMessage());
            }
        }

        private void writeCrashLog(Context context, String contents) {
            if (TextUtils.isEmpty(contents)) {
                return;
            }
            String path = FileUtil.getLogTxtPath(context);
            File file = new File(path);
            FileOutputStream outStream = null;
            try {
                // The file is deleted and recreated, and the stream below opens without append, so
                // earlier content is dropped either way.
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                outStream = new FileOutputStream(file);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] bytes = contents.getBytes();
                outStream.write(bytes);
                outStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                // outStream may still be null here when opening the file failed.
                FileUtils2.closeQuietly(outStream);
            }
        }
    }


    public static void checkUploadLog() {
    }


    @Override
    public boolean enabled(@NonNull CoreConfiguration config) {
        return true;
    }

    private static boolean isGMSException(String exception) {
        if (TextUtils.isEmpty(exception)) {
            return false;
        }
        // Both substrings are required; a Play services trace with any other message is still
        // reported.
        if (exception.contains("com.google.android.gms")) {
            return exception.contains("Results have already been set");
        }
        return false;
    }
}
