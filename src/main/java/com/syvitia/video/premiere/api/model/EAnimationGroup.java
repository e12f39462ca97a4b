/*
 * Wraps a list of animation keyframes; isValid reports whether that list is non-null and
 * non-empty.
 */
package com.syvitia.video.premiere.api.model;

import java.util.ArrayList;
import java.util.List;

public class EAnimationGroup {
    public List<EAnimationObject> animationObjectList;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show here, and a
     * null list makes isValid return false.
     */
    public EAnimationGroup(List<EAnimationObject> list) {
        this.animationObjectList = new ArrayList<>();
        this.animationObjectList = list;
    }

    public List<EAnimationObject> getAnimationObjectList() {
        return this.animationObjectList;
    }

    public boolean isValid() {
        List<EAnimationObject> list = this.animationObjectList;
        return (list == null || list.isEmpty()) ? false : true;
    }
}
