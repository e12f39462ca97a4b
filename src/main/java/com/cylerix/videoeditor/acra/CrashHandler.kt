/*
 * Installs itself as the process-wide uncaught-exception handler and keeps the previous default
 * handler so it can pass crashes on to it. Three kinds of error recognized by ActivityLeakFix are
 * dropped with no further action. Any other non-null exception that is not a NullPointerException
 * or IndexOutOfBoundsException is logged with package version, Build fields and stack trace. If
 * startup has not finished, it tries to relaunch the app, at most once every two minutes via a
 * ConfigMng timestamp. Otherwise the crash goes to the previous handler and ACRA, which is also
 * the path when the relaunch is throttled. init must run before any crash, since both lateinit
 * fields are read while handling one.
 */
package com.cylerix.videoeditor.acra

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.content.pm.PackageManager
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.FileUtil
import app.editor.log.FileUtils2
import app.editor.log.StartupFlags
import app.editor.log.UiLogger
import app.permission.ActivityLeakFix
import org.acra.ACRA
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter

class CrashHandler : Thread.UncaughtExceptionHandler {

    /**
     * Filled by collectErrorMessages and written out by saveErrorMessages; it is never cleared, so
     * on a later crash entries with the same key are overwritten and the rest remain.
     */
    private val mMessage = HashMap<String, String>()
    lateinit var mDefaultHandler: Thread.UncaughtExceptionHandler
    lateinit var mContext: Context

    /**
     * Captures the handler that was in place before registering this one, so uncaughtException can
     * delegate to it.
     */
    fun init(context: Context) {
        mContext = context
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread?, e: Throwable?) {
        if (ActivityLeakFix.isGmsResultsError(thread, e)) {
            // Returning here ends handling: the exception is neither logged, reported to ACRA nor
            // passed to the previous handler.
            return
        }
        if (ActivityLeakFix.isTensorflowInterpreterError(e)) {
            return
        }
        if (ActivityLeakFix.isAlreadyReleasedError(e)) {
            return
        }
        // False means either the exception is null, a NullPointerException or an
        // IndexOutOfBoundsException, or startup had already completed; in the second case the log
        // has already been written.
        if (!handleException(e)) {
            if (ActivityLeakFix.isGmsResultsError(thread, e) || ActivityLeakFix.isTensorflowInterpreterError(e) || ActivityLeakFix.isAlreadyReleasedError(e)) {
                return
            }
            mDefaultHandler.uncaughtException(thread, e)
            ACRA.getErrorReporter().handleException(e, StartupFlags.initialized)
        } else {
            // reBoot returns false when a relaunch happened less than two minutes ago, so the
            // crash falls through to the previous handler.
            if (!reBoot()) {
                mDefaultHandler.uncaughtException(thread, e)
            }
        }
    }

    private fun reBoot(): Boolean {
        // Relaunch at most once every two minutes
        val lastReboot = ConfigMng.getInstance().getLong(CrashHandler.javaClass.getName() + "_" + "REBOOT", 0L)
        // Example: last relaunch 90 s ago gives 90000 < 120000, so no relaunch; after 150 s the
        // check passes.
        if (System.currentTimeMillis() - lastReboot < 2 * 60 * 1000) {
            return false
        }
        try {
            Thread.sleep(1000L)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // The timestamp is stored before relaunching, so a crash in the new process within two
        // minutes is not relaunched again.
        ConfigMng.getInstance().putLong2(CrashHandler.javaClass.getName() + "_" + "REBOOT", System.currentTimeMillis())
        ConfigMng.getInstance().apply()
        val mLaunchIntent = mContext.packageManager?.getLaunchIntentForPackage(mContext.packageName)
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
        // drops the existing task's activities.
        mLaunchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        mLaunchIntent.let { mContext.startActivity(it) }
        android.os.Process.killProcess(android.os.Process.myPid())
        return true
    }

    fun handleException(ex: Throwable?): Boolean {
        if (ex == null || ex is NullPointerException || ex is IndexOutOfBoundsException) {
            return false
        }
        // True only while StartupFlags.initialized is false, which is what selects the relaunch
        // path in uncaughtException.
        val killApp = !StartupFlags.initialized
        //收集错误消息
        collectErrorMessages()
        //保存错误到本地
        saveErrorMessages(ex)
        return killApp
    }

    private fun collectErrorMessages() {
        val pm = mContext.packageManager
        try {
            val pi = pm?.getPackageInfo(mContext.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                val versionCode = "" + pi.versionCode
                val versionName = if (TextUtils.isEmpty(pi.versionName)) "null" else pi.versionName
                mMessage.put("versionName", versionName)
                mMessage.put("versionCode", versionCode)
            }
            // Reads every public static field of Build by reflection, keyed by field name;
            // get(null) works because the fields are static.
            val field = Build::class.java.fields
            for (f in field) {
                //强制可访问
                f.setAccessible(true)
                try {
                    val value = f.get(null).toString()
                    mMessage.put(f.name, value)
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun saveErrorMessages(ex: Throwable) {
        val sb = StringBuilder()
        // HashMap iteration order, so the lines are not in insertion order.
        for ((key, value) in mMessage) {
            sb.append(key)
            sb.append("=")
            sb.append(value)
            sb.append("\n")
        }

        val sw = StringWriter()
        val printWriter = PrintWriter(sw)
        ex.printStackTrace(printWriter)
        ex.cause?.printStackTrace(printWriter)
        printWriter.close()
        sb.append(sw.toString())
        UiLogger.logErrorNow("crash:$sb")
        // The file is written only when external storage is mounted; UiLogger receives the text
        // either way.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val fileName = FileUtil.getLogTxtPath(mContext)
            val file = File(fileName)
            if (!FileUtils2.fileExists(file)) {
                FileUtils2.canCreateFile(file)
            }
            var fos: FileOutputStream? = null
            try {
                // Opened without append, so the file holds only the most recent crash report.
                fos = FileOutputStream(fileName)
                fos.write(sb.toString().toByteArray())
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (fos != null) {
                    try {
                        fos.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    companion object {
        var sInstance: CrashHandler? = null

        @JvmStatic
        fun getInstance(): CrashHandler? {
            if (sInstance == null) {
                synchronized(CrashHandler::class.java) {
                    if (sInstance == null) {
                        synchronized(CrashHandler::class.java) {
                            sInstance = CrashHandler()
                        }
                    }
                }
            }
            return sInstance
        }
    }
}
