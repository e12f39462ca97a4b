package app.runtime.permission.core.callback;

/** Asked to explain a permission the user denied before, instead of requesting it again. */
public interface RationaleListener {
    void onShowRationale(int requestCode);
}
