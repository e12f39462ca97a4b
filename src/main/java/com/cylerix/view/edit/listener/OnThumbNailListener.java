/*
 * Contract between a thumbnail timeline and its host, covering capability flags and accessors for
 * the scroll view, scenes, time-data groups, cover and ending. It also covers position-listener
 * registration and callbacks for scene, transition, trim, mute, seek, long-press reordering and
 * saving. OnSimpleThumbNailListener supplies a fixed default for every method.
 */
package com.cylerix.view.edit.listener;

import android.graphics.RectF;

import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.PositionListener;

public interface OnThumbNailListener {
    boolean isFromBatch();

    ThumbHorizontalScrollView getScroll();

    boolean isWelt();

    boolean isRemaining();

    boolean isShowMenu();

    int getMaxWdith();

    boolean isBatchOpen();//是否支持批处理

    boolean isLoadThumb();

    ArrayList<TimeDataInfo> getDataGroupList();

    ArrayList<TimeDataInfo> getMusicDataGroupList();

    List<Scene> getSceneList();

    /**
     * The two setSceneList overloads differ only in the second parameter's type, boolean or int.
     */
    void setSceneList(List<Scene> scenes, boolean notify);

    void setSceneList(List<Scene> scenes, int index);

    boolean isCanScroll();

    boolean isCanLongPress();

    void registerPositionListener(PositionListener listener);

    void unregisterPositionListener(PositionListener listener);

    void setDisallowInterceptTouch(boolean value);

    int getCoordinates(int i, int end);

    void onScene(int position);

    void onTransition(int position);

    void onTrimTipsShow(RectF frist, RectF last);

    /**
     * Returns a boolean result for the mute change; the default implementation answers true.
     */
    boolean onMute(boolean mute);

    void onEnding();

    void onLoad(int index, boolean loadSuccess);

    /**
     * Implementations bind parameters by position, not name; OnSimpleThumbNailListener names the
     * second parameter index.
     */
    void onSeekTo(int pos, int gapTime, boolean isTemp);

    int getMode();

    int getRightSpace();

    float getCurrentItemTime();

    void onBeginRecord(int index);

    void onClickCover();

    CaptionLiteObject getCover();

    MediaObject getEnding();

    void checkShowTransitionTip(RectF sourceRectF);

    void onSaveDraft(int oldPosition);

    void onLongBegin(int selectIndex);

    void onLongSort(int startIndex, int targetIndex);

    void onLongUp(boolean down, int useAnimation, Runnable itemLongClickRunnable);

    void refreshMatchCut(int selectIndex);

    void refreshMeasuredDimension(int h, int w);

    boolean checkActionEnable(boolean show);

    void onAiScene(int nextIndex);

    void onSaveMediaStep(String action, int oldPosition);

    boolean isCanTrim(boolean b, float offset);

    int getIndexStartTime(int mSelectedIndex);

    int getTransitionIndex();
}
