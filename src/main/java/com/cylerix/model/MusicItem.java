package com.cylerix.model;

import com.cylerix.core.wave.SoundFileTmp;

import java.util.Arrays;
import java.util.Locale;

/**
 * Music file checks for the local music scan.
 */
public class MusicItem {

    /** Whether the path ends in an extension of audio that the wave decoder reads. */
    public static boolean checkValidExtMusicFile(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        return dot >= 0 && Arrays.asList(SoundFileTmp.getSupportedExtensions())
                .contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
