/*
 * Matrix function that positions a media object through a matrix drawer built from it.
 * setMediaObject swaps the object in both the field and the drawer, so the id and isPIP follow the
 * newest media.
 */
package com.syvitia.video.premiere.api.function.impl.media;

import com.syvitia.video.framework.api.listener.matrix.FMatrixDrawer;
import com.syvitia.video.premiere.api.function.IMatrixFunction;
import com.syvitia.video.premiere.api.model.EMediaObject;

import vdeg.filter.MediaMatrixDrawer;

public class EMatrix implements IMatrixFunction {
    private final MediaMatrixDrawer matrixDrawer;
    private EMediaObject mediaObject;

    public EMatrix(EMediaObject object) {
        mediaObject = object;
        matrixDrawer = new MediaMatrixDrawer(object);
    }

    @Override
    public int getFunctionId() {
        // Read from the current media object on every call rather than cached.
        return mediaObject.getId();
    }

    @Override
    public FMatrixDrawer getMatrixDrawer() {
        return matrixDrawer;
    }

    public boolean isPIP() {
        return mediaObject.isPIP();
    }

    public void setMediaObject(EMediaObject object) {
        mediaObject = object;
        matrixDrawer.setMedia(object);
    }
}
