/*
 * Ad callback from play that pushes the listener's scene list back into the activity; the list
 * must be an ArrayList, or the cast throws.
 */
package com.cylerix.edit;

import com.cylerix.core.models.media.Scene;

import java.util.ArrayList;

public class SceneListUpdater implements Runnable
{
    public final EditMenuListener menuListener;
    
    public SceneListUpdater(final EditMenuListener menuListener) {
        this.menuListener = menuListener;
    }
    
    @Override
    public void run() {
        final EditMenuListener listener = this.menuListener;
        EditActivity.updateSceneList(listener.editActivity, (ArrayList<Scene>) listener.getSceneList());
    }
}
