package lib.core.utils;

import com.cylerix.core.exception.InvalidArgumentException;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.utils.FileUtil;

import java.io.File;

import VideoHandle.EpEditor;
import app.ffmpeg.EditorTypes;
import app.media.ScreenConfig;

/**
 * A still picture made into a video clip, for SelectMediaActivity2 (written from its call; no other definition
 * exists). Runs through the program's ffmpeg command line (EpEditor), which blocks until it is done.
 */
public class TimeUtils {

    /** The picture shown for its own duration (the timeline's default for a still), as an MP4. */
    public static MediaObject convertToVideo(MediaObject picture) throws InvalidArgumentException {
        float seconds = picture.getDuration() > 0 ? picture.getDuration() : ScreenConfig.defaultDuration;
        File out = new File(FileUtil.getTempCacheDir(), new File(picture.getMediaPath()).getName() + ".mp4");
        boolean[] done = new boolean[1];
        EpEditor.c(new String[]{"ffmpeg", "-y", "-loop", "1", "-i", picture.getMediaPath(), "-t", String.valueOf(seconds),
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-pix_fmt", "yuv420p", out.getPath()}, (long) (seconds * 1000000),
                new EditorTypes.EditorListener() {
                    public void onSuccess() {
                        done[0] = true;
                    }

                    public void onFailure() {
                    }

                    public void onProgress(float progress) {
                    }
                });
        if (!done[0]) {
            throw new InvalidArgumentException(picture.getMediaPath() + " could not be made a video");
        }
        return new MediaObject(out.getPath(), MediaType.MEDIA_VIDEO_TYPE);
    }
}
