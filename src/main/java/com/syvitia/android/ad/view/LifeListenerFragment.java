/*
 * Forwards six lifecycle callbacks to the listener, each after calling super, and skips them while
 * no listener is set. Only one listener is held: addLifeListener replaces any earlier one, and
 * removeLifeListener clears it. It extends the platform android.app.Fragment, so it must be added
 * through the activity's getFragmentManager, not a support manager.
 */
package com.syvitia.android.ad.view;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A view-less fragment added to the host activity that hands its lifecycle to one LifeListener.
 */
public class LifeListenerFragment extends Fragment {
    private LifeListener listener;

    public void addLifeListener(LifeListener listener) {
        this.listener = listener;
    }

    public void removeLifeListener() {
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A listener added after the fragment is created misses onCreate. To receive every
        // callback, add it before the fragment is committed.
        if (listener != null) {
            listener.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onDestroy();
        }
    }
}
