package com.cylerix.model;

import com.cylerix.core.models.annotation.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Key frames of a clip's entrance animation: each frame holds the animation object to apply.
 */
public class MediaAnimParam {
    private final List<IFrame> list = new ArrayList<>();

    public List<IFrame> getList() {
        return list;
    }

    public static class IFrame {
        private final AnimationObject animationObject;

        public IFrame(AnimationObject animationObject) {
            this.animationObject = animationObject;
        }

        public AnimationObject getAnimationObject() {
            return animationObject;
        }

        // The frame's rotation in degrees, and the angle it is turned to when the keyframes move.
        private float dstAngle;

        public float getAngle() {
            return animationObject.getRotate();
        }

        public float getDstAngle() {
            return dstAngle;
        }

        public void setDstAngle(float dstAngle) {
            this.dstAngle = dstAngle;
        }
    }
}
