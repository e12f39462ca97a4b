package vdeg.framework;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays several tracks at once, each a list of segments.
 */
public interface SequencePlayer extends PlayerCore {
    void prepare();

    void setDataSources(Context context, ArrayList<ArrayList<MediaSegment>> tracks) throws IOException;
}
