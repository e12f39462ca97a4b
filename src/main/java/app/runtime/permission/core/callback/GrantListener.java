package app.runtime.permission.core.callback;

/** The outcome of a permission request: all granted, denied, or denied for good. */
public interface GrantListener {
    void onGranted(int requestCode);

    void onDenied(int requestCode);

    void onNeverAskAgain(int requestCode);
}
