package vdeg.framework;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 * A player of a list of segments one after another.
 */
public interface MultiSourcePlayer extends PlayerExtension {
    void setDataSources(Context context, List<MediaSegment> segments) throws IOException;
}
