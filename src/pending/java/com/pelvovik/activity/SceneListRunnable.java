/*
 * When run, passes the listener's scene list, cast to ArrayList, to EditActivity.applySceneList
 * for the listener's activity.
 */
package com.pelvovik.activity;

import com.alvaza.models.Scene;

import java.util.ArrayList;

public class SceneListRunnable implements Runnable {
    public final EditTimelineListener listener;

    public SceneListRunnable(EditTimelineListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        EditActivity.applySceneList(listener.editActivity, (ArrayList<Scene>) listener.getSceneList());
    }
}
