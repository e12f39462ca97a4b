package app.runtime.permission.core.callback;

import android.content.Intent;

/** Gets the end of a request that was not granted (or of a settings request), with the intent
 * that opens this app's permission settings. */
public interface ResultListener {
    void onResult(int requestCode, Intent settingsIntent);
}
