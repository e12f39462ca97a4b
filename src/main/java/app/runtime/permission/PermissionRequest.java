/*
 * Runs one runtime-permission request. The fluent setters fill public fields, and then request()
 * takes exactly one path: the settings intent, an immediate grant, a rationale, a headless
 * RequestFragment, or ActivityCompat with the request parked in PENDING. The answer comes back
 * through onRequestResult(), which rechecks every permission instead of reading the grant array.
 * An activity that asks for itself must pass its result through takePending() to get the request
 * back.
 */
package app.runtime.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.runtime.permission.core.callback.GrantListener;
import app.runtime.permission.core.callback.RationaleListener;
import app.runtime.permission.core.callback.ResultListener;

/**
 * Asks for runtime permissions: granted ones go straight to the grant listener; a permission the
 * user denied before goes to the rationale listener when there is one; otherwise the system asks,
 * through a headless fragment of the activity. settings() skips asking and hands the result
 * listener the intent of this app's settings page.
 */
public class PermissionRequest {

    public final Activity activity;
    /**
     * Starts empty, so a request with no permissions counts as granted, because isGranted() has
     * nothing to fail on.
     */
    public String[] permissions = new String[0];
    /**
     * Passed to the system as is and echoed to every listener. It also keys PENDING and forms the
     * fragment tag, so 7 gives "permission7".
     */
    public int requestCode;
    public boolean strict;
    public boolean settings;
    public GrantListener grantListener;
    public RationaleListener rationaleListener;
    public ResultListener resultListener;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    /** Strict requests also report a denial to the result listener. */
    public PermissionRequest setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest settings() {
        settings = true;
        return this;
    }

    public PermissionRequest grantListener(GrantListener listener) {
        grantListener = listener;
        return this;
    }

    public PermissionRequest rationaleListener(RationaleListener listener) {
        rationaleListener = listener;
        return this;
    }

    public PermissionRequest resultListener(ResultListener listener) {
        resultListener = listener;
        return this;
    }

    public Intent settingsIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
    }

    public boolean isGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The branches exclude each other and are checked in this order. So settings() wins even when
     * everything is already granted, and the rationale listener is reached only for a denied
     * permission that the system says to explain.
     */
    public void request() {
        if (settings) {
            if (resultListener != null) {
                resultListener.onResult(requestCode, settingsIntent());
            }
        } else if (isGranted()) {
            if (grantListener != null) {
                grantListener.onGranted(requestCode);
            }
        } else if (rationaleListener != null && shouldShowRationale()) {
            rationaleListener.onShowRationale(requestCode);
        } else if (activity instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            // Set before the fragment is added, because the fragment removes itself in onCreate
            // when it has no request.
            fragment.request = this;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "permission" + requestCode).commitNowAllowingStateLoss();
            // commitNow attached the fragment synchronously above, so requestPermissions has a
            // host activity here. The answer arrives in the fragment's onRequestPermissionsResult.
            fragment.requestPermissions(permissions, requestCode);
        } else {
            // Keyed by request code, so a second request with the same code replaces this one
            // before its answer comes.
            PENDING.put(requestCode, this);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /** Requests the activity asked itself, waiting for its answer by request code. */
    private static final android.util.SparseArray<PermissionRequest> PENDING = new android.util.SparseArray<>();

    /**
     * Returns the waiting request only when it was started from this same activity, and removes it
     * only then. An entry of another activity stays in place and null is returned.
     */
    public static PermissionRequest takePending(Activity activity, int requestCode) {
        PermissionRequest request = PENDING.get(requestCode);
        if (request == null || request.activity != activity) {
            return null;
        }
        PENDING.remove(requestCode);
        return request;
    }

    public boolean shouldShowRationale() {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** Called with the system's answer. */
    public void onRequestResult() {
        if (isGranted()) {
            if (grantListener != null) {
                grantListener.onGranted(requestCode);
            }
            return;
        }
        if (grantListener != null) {
            // After a refusal, the system still offering a rationale means the user may be asked
            // again. No rationale means the request was refused for good.
            if (shouldShowRationale()) {
                grantListener.onDenied(requestCode);
            } else {
                grantListener.onNeverAskAgain(requestCode);
            }
        }
        // Sent in addition to the grant listener's denial call; a grant returns earlier and never
        // reaches it.
        if (strict && resultListener != null) {
            resultListener.onResult(requestCode, settingsIntent());
        }
    }

    /** Receives the answer to one request and removes itself. */
    public static class RequestFragment extends Fragment {
        public PermissionRequest request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment rebuilt by the framework comes back through the no-argument constructor
            // without its request, so it has nothing to answer and leaves at once.
            if (request == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) {
                request.onRequestResult();
            }
        }
    }
}
