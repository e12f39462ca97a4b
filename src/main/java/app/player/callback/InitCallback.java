/*
 * Single-method hook that receives an Android Context to initialize with.
 */
package app.player.callback;

import android.content.Context;

public interface InitCallback {
    void initialize(Context context);
}
