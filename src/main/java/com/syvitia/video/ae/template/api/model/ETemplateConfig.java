/*
 * Holds two independent boolean flags, mediaDrawOnMask and sameMediaTimelineCombine, each false
 * until its setter is called; the class only stores them and applies no logic.
 */
package com.syvitia.video.ae.template.api.model;

public class ETemplateConfig {

    private boolean mediaDrawOnMask = false;
    private boolean sameMediaTimelineCombine = false;

    public boolean isMediaDrawOnMask() {
        return mediaDrawOnMask;
    }

    public boolean isSameMediaTimelineCombine() {
        return sameMediaTimelineCombine;
    }

    public void setMediaDrawOnMask(final boolean mediaDrawOnMask) {
        this.mediaDrawOnMask = mediaDrawOnMask;
    }

    public void setSameMediaTimelineCombine(final boolean sameMediaTimelineCombine) {
        this.sameMediaTimelineCombine = sameMediaTimelineCombine;
    }
}
