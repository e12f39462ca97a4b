/*
 * Declares the contract for a timeline row view: scene-list edits, thumbnail loading, zoom,
 * keyframes, recording time and listener lifecycle. Every operation is abstract, so each row type
 * supplies its own. RecordVolumeNailLineGroup implements it for the recording waveform, where all
 * the scene operations have empty bodies or return constants.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.view.edit.listener.OnThumbNailListener;
import com.cylerix.view.widgets.EditMenuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ThumbNailLineGroupController extends ViewGroup {
    public ThumbNailLineGroupController(Context context) {
        super(context);
    }

    public ThumbNailLineGroupController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbNailLineGroupController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Redeclares View.cancelLongPress as abstract, so every concrete subclass must provide its own
     * version.
     */
    @Override
    public abstract void cancelLongPress();
    public abstract int getIndex();

    public abstract void setIndex(int position, boolean mSwitchScene);

    public abstract void setIndex(int scenePosition);

    public abstract void setHideHandle(boolean hideHandle);

    public abstract int undoReduction(ArrayList<Scene> sceneList);

    public abstract void freshKeyframe(int type);

    public abstract void setBtnKeyframe(EditMenuItem btnKeyframe);

    /**
     * In the recording row this sets the wall-clock base for elapsed time; setStart there resets
     * it as well.
     */
    public abstract void setRecordBeginTime(long recordBeginTime);

    public abstract void setBase(boolean base);

    /**
     * The recording row posts a playhead update from this method, moving the scroll to the elapsed
     * recording time.
     */
    public abstract void refreshView();

    public abstract void setSceneList(List<Scene> sceneList);

    public abstract void addSceneList(List<Scene> sceneList);

    public abstract void addSceneList(List<Scene> sceneList, int position);

    public abstract void addScene(int position, Scene scene);

    public abstract void changeScene(int position, Scene scene);

    public abstract void split(Scene scene, Scene scene2, boolean z);

    public abstract void addEnding(Scene scene);

    public abstract void sortEnd();

    public abstract void delete(int position);

    public abstract void refresh(boolean removeCommon);

    public abstract void startLoadPicture(List<Scene> sceneList);

    public abstract void startLoadPicture(int position);

    public abstract void startLoadPictureSeek();

    public abstract void startLoadPicture();

    public abstract void zoomChange(float scale);

    public abstract void zoomChange();

    public abstract void zoomStart();

    public abstract boolean isZoomIng();

    public abstract void freshCoverBitmap();

    public abstract void refreshChangeSpeed(boolean isResetCmd);

    public abstract void refreshMatchCutData();

    public abstract void setMute(boolean isMute);

    public abstract void setShowMute(boolean showMuteOK);

    public abstract void replace(int position, Scene scene);

    /**
     * setListener and recycler form a pair: the recording row registers as a position listener in
     * the first and unregisters in the second, which also clears its handler.
     */
    public abstract void setListener(OnThumbNailListener listener);

    public abstract void recycler();

    public abstract void updateKeyFrame(MediaObject oldObj, MediaObject newObj);

    public abstract void changeSceneReload(int position,Scene scene);

    public abstract void onChange(List<Scene> sceneList);

    public abstract void onChange(Scene scene, int position);

    public abstract void removeEding();
}
