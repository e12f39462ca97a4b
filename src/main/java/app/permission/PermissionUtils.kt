/*
 * Runs a caller's action only once external storage permission is held. When write and read
 * storage are both granted already, the action runs at once. Otherwise a strict request for write
 * storage is sent with three listeners. The grant listener runs the action. The rationale listener
 * explains the need and can re-request in settings mode. The result listener re-checks both
 * permissions and then either runs the action or offers an intent to go to settings. Declining any
 * of these explanation or settings dialogs runs the optional fallback.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import app.dialog.Dialogs
import app.permission2.PermissionManager
import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener
import app.ui.StringRes2

/**
 * 权限工具类
 * 提供存储权限的请求功能
 */
class PermissionUtils {
    companion object {
        /**
         * 请求存储权限（WRITE_EXTERNAL_STORAGE）
         * 如果权限已授予，直接执行回调
         * 否则弹出权限请求对话框
         *
         * @param activity Activity
         * @param callback 权限授予后的回调
         */
        @JvmStatic
        fun requestStoragePermission(activity: Activity, callback: Runnable) {
            // With a null fallback, declining a dialog only closes it.
            requestStoragePermissionWithFallback(activity, callback, null)
        }

        /**
         * 请求存储权限，带失败回调
         *
         * @param activity Activity
         * @param callback 权限授予后的回调
         * @param fallback 用户在提示对话框中取消后的回调
         */
        @JvmStatic
        fun requestStoragePermissionWithFallback(activity: Activity, callback: Runnable, fallback: Runnable?) {
            // 检查是否已有权限
            if (PermissionManager.getInstance().checkPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            ) {
                // 已有权限，直接执行回调
                callback.run()
                // Returning here skips the request entirely. That check requires both write and
                // read storage to be granted.
                return
            }

            // 请求权限
            val requestCode = 100
            // Only write storage is requested, with the fixed code 100. The rationale listener
            // reuses that code for its settings-mode re-request.
            PermissionRequest.with(activity)
                .setStrict(true)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestCode(requestCode)
                .grantListener(PermissionCallbackAdapter(callback))
                .rationaleListener(StorageRationaleListener(activity, fallback, requestCode))
                .resultListener(StoragePermissionCallback(activity, callback, fallback))
                .request()
        }
    }

    /**
     * Only onGranted acts. The denied and never-ask-again hooks are empty.
     */
    private class PermissionCallbackAdapter(
        private val callback: Runnable
    ) : GrantListener {
        override fun onGranted(code: Int) {
            callback.run()
        }

        override fun onDenied(code: Int) {}
        override fun onNeverAskAgain(code: Int) {}
    }

    private class StorageRationaleListener(
        private val activity: Activity,
        private val runnable: Runnable?,
        private val requestCode: Int
    ) : RationaleListener {
        /**
         * Shows an explanation dialog first. Its first listener re-requests in settings mode. When
         * that result arrives, a second dialog either launches the returned intent or runs the
         * fallback.
         */
        override fun onShowRationale(code: Int) {
            // 显示权限说明对话框，说明为什么需要权限
            val listener = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // 用户同意后，重新请求权限
                PermissionRequest.with(activity)
                    .settings()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .resultListener(object : ResultListener {
                        // The intent supplied by the request library is launched unchanged if the
                        // first listener of this dialog is chosen.
                        override fun onResult(requestCode: Int, intent: Intent?) {
                            // 显示去设置的对话框
                            val listener2 = DialogInterface.OnClickListener { dlg, _ ->
                                dlg.dismiss()
                                activity.startActivity(intent)
                            }
                            Dialogs.showTwoButtons(
                                activity,
                                activity.getString(StringRes2.permission_title),
                                activity.getString(StringRes2.permission_settings),
                                activity.getString(StringRes2.permission_confirm),
                                listener2,
                                DialogInterface.OnClickListener { d, _ ->
                                    d.dismiss()
                                    // Declining the settings dialog ends the flow here, running
                                    // the fallback if one was given.
                                    runnable?.run()
                                }
                            ).show()
                        }
                    })
                    .requestCode(requestCode)
                    .request()
            }

            // The second listener closes the explanation and runs the fallback without any
            // re-request.
            Dialogs.showTwoButtons(
                activity,
                activity.getString(StringRes2.permission_title),
                activity.getString(StringRes2.permission_rationale),
                activity.getString(StringRes2.permission_confirm),
                listener,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    runnable?.run()
                }
            ).show()
        }
    }

    private class StoragePermissionCallback(
        private val activity: Activity,
        private val callback: Runnable,
        private val fallback: Runnable?
    ) : ResultListener {
        /**
         * Success is decided by checking write and read storage again, not by the requestCode
         * passed in, which is unused.
         */
        override fun onResult(requestCode: Int, intent: Intent?) {
            if (PermissionManager.getInstance().checkPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            ) {
                // 权限已授予
                callback.run()
            } else {
                // 权限未全部授予，显示去设置的对话框
                val listener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    // Opens whatever intent the request library returned with the result.
                    activity.startActivity(intent)
                }

                Dialogs.showTwoButtons(
                    activity,
                    activity.getString(StringRes2.permission_title),
                    activity.getString(StringRes2.permission_settings),
                    activity.getString(StringRes2.permission_confirm),
                    listener,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        // The fallback runs only on this decline path, never after the permission
                        // is granted.
                        fallback?.run()
                    }
                ).show()
            }
        }
    }
}
