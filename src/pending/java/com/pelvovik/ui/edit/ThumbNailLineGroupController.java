/*
 * Abstract ViewGroup that fixes the operations a scene thumbnail strip must offer: setting,
 * adding, replacing, deleting and splitting Scene lists, zoom, selection index, mute and keyframe
 * controls, and thumbnail loading. It holds no state or logic, and every method is abstract, so a
 * concrete subclass supplies all behaviour. The three constructors pass straight through to
 * ViewGroup.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.pelvovik.ui.edit.listener.OnThumbNailListener;
import com.pelvovik.ui.widgets.EditMenuItem;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * No onLayout is given here, so a subclass must implement ViewGroup's abstract onLayout as well as
 * every method below.
 */
public abstract class ThumbNailLineGroupController extends ViewGroup {
    public ThumbNailLineGroupController(Context context) {
        super(context);
    }

    public ThumbNailLineGroupController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbNailLineGroupController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setHideHandle(boolean flag);

    public abstract void changeScene(final int position, final Scene scene);

    public abstract void changeSceneReload(final int position, final Scene scene);

    public abstract void setSceneList(List<Scene> list);

    public abstract void addSceneList(List<Scene> list);

    public abstract void setListener(OnThumbNailListener listener);

    public abstract void setBase(boolean flag);

    public abstract void setShowMute(boolean mShowMute);

    public abstract void setMute(boolean flag);

    /**
     * Redeclaring View's cancelLongPress as abstract forces each subclass to provide its own
     * version instead of inheriting View's.
     */
    @Override
    public abstract void cancelLongPress();

    public abstract void delete(int index);

    public abstract void addEnding(Scene scene);

    public abstract void removeEding();

    public abstract void setBtnKeyframe(EditMenuItem btn_gif);

    public abstract void setRecordBeginTime(long time);

    public abstract void zoomChange(float f);

    public abstract void zoomChange();

    public abstract void zoomStart();

    public abstract void split(Scene splitScene, Scene leaveScene);

    public abstract void setIndex(int position);

    public abstract void setIndex(int position, boolean isScroll);

    public abstract int undoReduction(ArrayList<Scene> info);

    public abstract void onChange(Scene info, int position);

    public abstract void onChange(final List<Scene> list);

    public abstract void freshKeyframe(final int dataPosition);

    public abstract void startLoadPicture();

    public abstract void startLoadPictureSeek();

    public abstract void startLoadPicture(int dataPosition);

    public abstract void startLoadPicture(List<Scene> list);

    public abstract void updateKeyFrame(final MediaObject src, final MediaObject dist);

    public abstract void addScene(int dataPosition, final Scene info);

    public abstract void replace(final int dataPosition, final Scene info);

    public abstract void refresh(boolean clear);

    public abstract void recycler();

    public abstract boolean isZoomIng();

    public abstract void refreshView();

    public abstract int getIndex();

    public abstract void sortEnd();

    public abstract void refreshMatchCutData();

    public abstract void freshCoverBitmap();

    public abstract void refreshChangeSpeed(boolean isChangeSpeed);

    public abstract void addSceneList(List<Scene> list, final int position);
}
