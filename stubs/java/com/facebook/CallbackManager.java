// Stand-in for the Facebook SDK share/login parts (com.facebook.android:facebook-share 11.3.0 not served; the SDK core is a stand-in too):
// hands activity results to the callbacks that dialogs registered for their request codes.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Called by a dialog: the handler for results of the given request code. */
    void registerCallback(int requestCode, ResultHandler handler);

    void unregisterCallback(int requestCode);

    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler == null) {
                        return false;
                    }
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }

                @Override
                public void unregisterCallback(int requestCode) {
                    handlers.remove(requestCode);
                }
            };
        }
    }
}
