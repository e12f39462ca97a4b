/*
 * Declares the callbacks a thumbnail timeline host provides, both for events and for queries.
 * These cover scene-list access, long-press reordering, clicks on scenes and transitions, and
 * muting. They also cover trim checks and tips, seeking, scroll and touch control, cover and
 * ending, position-listener registration and draft saving. OnSimpleThumbNailListener gives each
 * method a no-op body or a fixed return value.
 */
package com.pelvovik.ui.edit.listener;

import android.graphics.RectF;

import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import internal.edit.listener.PositionListener;

import java.util.ArrayList;
import java.util.List;

public interface OnThumbNailListener {

    /**
     * 获取集合
     *
     * @return
     */
    List<Scene> getSceneList();

    /**
     * May return null; OnSimpleThumbNailListener returns null here and for getEnding.
     */
    ThumbHorizontalScrollView getScroll();

    MediaObject getEnding();

    /**
     * 设置集合
     *
     * @param sceneList
     */
    void setSceneList(List<Scene> sceneList);

    /**
     * Overload of setSceneList that takes an extra int.
     */
    void setSceneList(List<Scene> sceneList, int ahead);

    /**
     * 长按操作
     *
     * @param time
     */
    void onLongBegin(int time);

    /**
     * 长按移动
     *
     * @param from
     * @param to
     */
    void onLongSort(int from, int to);


    /**
     * 长按抬起
     *
     * @param isChanged
     * @param time
     */
    void onLongUp(boolean isChanged, int time);

    /**
     * 更改view度
     *
     * @param width
     * @param tmp
     */
    void refreshMeasuredDimension(int width, int tmp);

    /**
     * 单机素材
     *
     * @param position
     */
    void onScene(int position);

    /**
     * 转场
     *
     * @param index
     */
    void onTransition(int index);

    /**
     * Parameters are named index and status in OnSimpleThumbNailListener, so callers should bind
     * them by position, not by name.
     */
    void onLoad(int type, boolean reason);

    /**
     * 静音
     *
     * @param type
     */
    boolean onMute(boolean type);

    /**
     * 设置布局拦截时间事件
     *
     * @param disallow
     */
    void setDisallowInterceptTouch(boolean disallow);

    /**
     * 注册移动 预览时监听
     *
     * @param mPositionListener
     */
    void registerPositionListener(PositionListener mPositionListener);

    /**
     * 解绑
     *
     * @param mPositionListener
     */
    void unregisterPositionListener(PositionListener mPositionListener);

    /**
     * 当前处于的模式
     *
     * @return
     */
    int getMode();

    /**
     * 录制
     *
     * @param recordTime
     */
    void onBeginRecord(int recordTime);

    int getIndexStartTime(int index);

    /**
     * 片尾
     */
    void onEnding();

    /**
     * 获取片头
     *
     * @return
     */
    CaptionLiteObject getCover();

    /**
     * 修改片头
     */
    void onClickCover();


    boolean isRemaining();

    boolean isBatchOpen();

    ArrayList<TimeDataInfo> getDataGroupList();

    int getTransitionIndex();

    boolean isFromBatch();

    void onAiScene(int action);

    boolean isShowMenu();

    boolean checkActionEnable(boolean isShowTrash);

    /**
     * OnSimpleThumbNailListener allows every trim here but returns false from checkActionEnable.
     */
    boolean isCanTrim(boolean isleft, float offsetX);

    void onTrimTipsShow(RectF lastRect, RectF nextRect);

    void checkShowTransitionTip(RectF rect);

    void onSaveMediaStep(String mediaPath, int value);

    int getRightSpace();

    void onSeekTo(int currentTime, int stateType, boolean click);

    boolean isCanScroll();

    ArrayList<TimeDataInfo> getMusicDataGroupList();
    /**
     * Parameters are named width and position in OnSimpleThumbNailListener; arguments bind by
     * order.
     */
    int getCoordinates(int type, int padding);

    boolean isLoadThumb();

    void onSaveDraft(int mSaveStep);

    int getMaxWdith();

    boolean isWelt();

    void refreshMatchCut(int position);

    float getCurrentItemTime();

    boolean isCanLongPress();
}
