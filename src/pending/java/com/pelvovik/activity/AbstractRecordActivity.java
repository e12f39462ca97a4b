/*
 * Base for recording screens that waits for microphone, camera and external storage permissions
 * and schedules a delayed ready callback. requestRecordPermissions asks only for permissions not
 * yet held, and sets permissionsGranted at once when none are missing. Otherwise
 * onRequestPermissionsResult sets the flag and calls onPermissionsGranted once every requested
 * entry comes back granted. onStart calls onPermissionsGranted whenever the flag is already set.
 * Each onResume also posts onRecordReady to a main-looper handler, and onStop and onDestroy remove
 * that pending post.
 */
package com.pelvovik.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import internal.editor.utils.DialogUtils;
import internal.editor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRecordActivity extends BaseActivity {
    /**
     * Reset to false at the start of each request, so it reads false until that request is
     * answered or nothing turns out to be missing.
     */
    public boolean permissionsGranted = false;
    public boolean restartPending = false;
    public boolean pendingExit = false;
    public Dialog dialog;

    /**
     * Kept in a field so removeCallbacks in onStop and onDestroy can cancel exactly this pending
     * post.
     */
    public Runnable delayedStartRunnable = new Runnable() {
        @Override
        public void run() {
            onRecordReady();
        }
    };
    public Handler handler2 = new Handler(Looper.getMainLooper());

    public abstract void onRecordReady();

    public void requestRecordPermissions() {
        permissionsGranted = false;
        // Below Android 6.0 permissions are granted at install time, so the flag is set directly
        // with no runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(android.Manifest.permission.CAMERA)) {
                permissionList.add(android.Manifest.permission.CAMERA);
            }
            if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissionList.isEmpty()) {
                // Request code 100 must match the check in onRequestPermissionsResult, or the
                // answer is ignored; with only the camera missing, the array holds that single
                // entry.
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 100);
            } else {
                // Only the flag is set here; onPermissionsGranted is not called from this method
                // and runs from onStart when the flag is true.
                permissionsGranted = true;
            }
        } else {
            permissionsGranted = true;
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showPermissionDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The exit button finishes the activity; the settings button opens this app's settings
        // page through TimeUtils.openAppSettings with the package name.
        dialog = DialogUtils.showChoiceDialog(this, getString(R.string.dialog_tips), getString(R.string.permission_camera_error_p_allow), getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TimeUtils.openAppSettings(AbstractRecordActivity.this, getPackageName());
            }
        });
        // Back presses and outside touches cannot close it, so only its two buttons act on it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public abstract void onPermissionsGranted();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any onRecordReady post still pending so it does not fire on a destroyed activity.
        handler2.removeCallbacks(delayedStartRunnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the first denied entry, shows a toast and finishes. onPermissionsGranted runs
        // only when no entry was denied; with empty arrays (an interrupted request) it does not run.
        if (requestCode == 100) {
            if (grantResults.length == 0) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        showToastRes(R.string.permission_camera_error);
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                            || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                        showToastRes(R.string.permission_external_storage_error);
                    } else {
                        // Any other denied entry lands here; the only other permission
                        // requestRecordPermissions asks for is RECORD_AUDIO.
                        showToastRes(R.string.permission_audio_error);
                    }
                    finish();
                    return;
                }
            }
            permissionsGranted = true;
            onPermissionsGranted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CoreUtils.hideVirtualBar(this);
        // Each resume schedules onRecordReady 300 ms later; if the activity stops within that
        // window, onStop removes it.
        handler2.postDelayed(delayedStartRunnable, 300);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (permissionsGranted) {
            // onStart runs before onResume, so onPermissionsGranted comes before the delayed
            // onRecordReady posted there.
            restartPending = false;
            onPermissionsGranted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler2.removeCallbacks(delayedStartRunnable);
    }
}
