package com.syvitia.android.ad.view;

import android.os.Bundle;

/**
 * The host activity's lifecycle, as a self-served ad view sees it; a view overrides what it needs.
 */
public interface LifeListener {
    default void onCreate(Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }
}
