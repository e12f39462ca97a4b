/*
 * Finishes a scene reverse on the UI thread. It closes the dialog and lets the screen sleep;
 * unless the run was cancelled, it imports the output file into a new Scene. That clip mirrors the
 * source clip's properties, keeps its match cut points and transition, and links back to the
 * original clip.
 */
package app.export;

import android.view.WindowManager;

import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.VideoOb;
import com.cylerix.model.VideoObjectPack;

import app.editor.log.FileUtils2;

public class ReverseSuccessRunnable implements Runnable {
    public final ReverseListener listener;

    public ReverseSuccessRunnable(ReverseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.getProgressDialog() != null) {
            listener.getProgressDialog().dismiss();
            listener.setProgressDialog(null);
        }
        listener.reverser.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (listener.isCancelled()) {
            return;
        }
        // If the output file is missing, no callback is made at all.
        if (FileUtils2.pathExists(listener.path)) {
            Scene nScene = new Scene();
            MediaObject nMediaObj = nScene.importMedia(listener.path, listener.media.getMediaType());
            AudioReverser.copyMediaProperties(nMediaObj, listener.media);
            VideoOb videoOb = (VideoOb) listener.media.getTag();
            videoOb.setVideoObjectPack(null);
            VideoOb nVideoOb = new VideoOb(0f, nMediaObj.getTrimEnd(), 0f, nMediaObj.getTrimEnd(), 0f, nMediaObj.getTrimEndValue(), 0, null,videoOb.getCropMode());
            listener.media.setTag(videoOb);
            nVideoOb.setMatchCutPoints(videoOb.getMatchCutPoints());
            // The pack spans rStart to rStart plus the reversed clip's trim end, which is read
            // after copyMediaProperties has set the mirrored trim.
            nVideoOb.setVideoObjectPack(new VideoObjectPack(listener.media, true, videoOb.rStart, videoOb.rStart + nMediaObj.getTrimEnd()));
            nMediaObj.setTag(nVideoOb);
            nScene.setTransition(listener.scene.getTransition());
            if (listener.callback != null) {
                listener.callback.onScene(nScene);
            }
        }
    }
}
