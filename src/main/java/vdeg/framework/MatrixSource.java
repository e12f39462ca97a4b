package vdeg.framework;

import com.syvitia.video.framework.api.listener.matrix.FMatrix;

/**
 * Renderer whose transform and alpha are set per frame through MatrixListener.
 */
public interface MatrixSource extends GlRenderer {

    /**
     * Set matrix listener
     *
     * @param listener Matrix listener
     */
    void setListener(MatrixListener listener);

    interface MatrixListener {

        void onDraw(FMatrix matrix, long positionUs);
    }
}
