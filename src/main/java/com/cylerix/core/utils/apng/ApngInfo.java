package com.cylerix.core.utils.apng;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of an animated PNG, extracted beside it as name0.png, name1.png ...
 */
public class ApngInfo {
    private final List<String> framePaths = new ArrayList<>();
    private float frameDuration;

    public static ApngInfo load(File file, String name) {
        ApngInfo info = new ApngInfo();
        List<Float> delays = new ArrayList<>();
        try {
            info.framePaths.addAll(ApngExtractFrames.extract(file, file.getParentFile(), name, delays));
        } catch (IOException ignored) {
        }
        if (!delays.isEmpty()) {
            info.frameDuration = delays.get(0);
        }
        return info;
    }

    public List<String> getFramePaths() {
        return framePaths;
    }

    /**
     * Display time of one frame, in seconds.
     */
    public float getFrameDuration() {
        return frameDuration;
    }
}
