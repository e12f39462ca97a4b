/*
 * Wraps either a media object or a music object in a PCM function backed by one transformer
 * created at construction. The setters swap the stored source object and forward it to that same
 * transformer, and the function id follows whichever object is currently set.
 */
package com.syvitia.video.premiere.api.function.impl.audio;

import com.syvitia.video.framework.api.listener.audio.FPcmTransformer;
import com.syvitia.video.premiere.api.function.IPcmFunction;
import com.syvitia.video.premiere.api.model.EMediaObject;
import com.syvitia.video.premiere.api.model.EMusic;

import vdeg.filter.MusicPcmTransformer;

public class EPcm implements IPcmFunction {
    private final MusicPcmTransformer pcmTransformer;
    private EMediaObject mediaObject;
    private EMusic music;

    public EPcm(EMediaObject object) {
        mediaObject = object;
        pcmTransformer = new MusicPcmTransformer(object);
    }

    public EPcm(EMusic object) {
        music = object;
        pcmTransformer = new MusicPcmTransformer(object);
    }

    public EMusic getEMusic() {
        return music;
    }

    @Override
    public int getFunctionId() {
        // Media object is checked before music: built from music with id 7, then given
        // setMediaObject with id 3, this returns 3; with neither set it returns -1.
        if (mediaObject != null) {
            return mediaObject.getId();
        } else if (music != null) {
            return music.getId();
        } else {
            return -1;
        }
    }

    @Override
    public FPcmTransformer getPcmTransformer() {
        return pcmTransformer;
    }

    public void setMediaObject(EMediaObject object) {
        mediaObject = object;
        pcmTransformer.updateSource(object);
    }

    public void setMusic(EMusic object) {
        music = object;
        pcmTransformer.updateSource(object);
    }
}
