package vdeg.framework;

import android.content.Context;

import java.io.IOException;

/**
 * A player of one media segment at a speed.
 */
public interface PlayerExtension extends PlayerCore {
    void setDataSource(Context context, MediaSegment segment) throws IOException;

    void stop();

    float getSpeed();

    void setSpeed(float speed);
}
