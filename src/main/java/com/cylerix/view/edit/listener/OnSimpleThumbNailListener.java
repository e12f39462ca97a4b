/*
 * A do-nothing implementation of OnThumbNailListener: every void callback has an empty body and
 * every query returns a fixed value, so a subclass can override only the members it needs. The
 * fixed answers are false for the batch-origin, welt, remaining, menu and action-enable queries.
 * They are true for batch-open, scroll, long-press, thumb loading, trim and mute. Every object or
 * list getter returns null, the max width is -1, and the remaining int queries and the float query
 * return 0.
 */
package com.cylerix.view.edit.listener;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.widgets.ThumbHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.PositionListener;

public class OnSimpleThumbNailListener implements OnThumbNailListener {

    @Override
    public boolean isFromBatch() {
        return false;
    }

    /**
     * Returns null, so callers that use the scroll view directly need a null check or an override.
     */
    @Override
    public ThumbHorizontalScrollView getScroll() {
        return null;
    }

    @Override
    public boolean isWelt() {
        return false;
    }

    @Override
    public boolean isRemaining() {
        return false;
    }

    @Override
    public boolean isShowMenu() {
        return false;
    }

    /**
     * Returns -1, unlike the other int queries here, which return 0.
     */
    @Override
    public int getMaxWdith() {
        return -1;
    }

    /**
     * Both time-data group getters return null rather than an empty list.
     */
    @Override
    public ArrayList<TimeDataInfo> getDataGroupList() {
        return null;
    }

    @Override
    public ArrayList<TimeDataInfo> getMusicDataGroupList() {
        return null;
    }

    /**
     * Registration is a no-op, so a PositionListener passed here is never stored or notified by
     * this class.
     */
    @Override
    public void registerPositionListener(PositionListener listener) {

    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {

    }

    @Override
    public void setDisallowInterceptTouch(boolean disallow) {

    }

    @Override
    public int getCoordinates(int i, int index) {
        return 0;
    }

    @Override
    public void onScene(int position) {

    }

    @Override
    public void onTransition(int position) {

    }

    @Override
    public void onTrimTipsShow(RectF firstFrame, RectF lastFrame) {

    }

    /**
     * Returns true even though no mute state is recorded.
     */
    @Override
    public boolean onMute(boolean isMute) {
        return true;
    }

    @Override
    public void onEnding() {

    }

    @Override
    public void onLoad(int index, boolean isLoad) {

    }

    @Override
    public void onSeekTo(int time, int index, boolean isTemp) {

    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public int getRightSpace() {
        return 0;
    }

    @Override
    public float getCurrentItemTime() {
        return 0;
    }

    @Override
    public void onBeginRecord(int index) {

    }

    @Override
    public void onClickCover() {

    }

    @Override
    public CaptionLiteObject getCover() {
        return null;
    }

    @Override
    public MediaObject getEnding() {
        return null;
    }

    @Override
    public void checkShowTransitionTip(RectF rect) {

    }

    @Override
    public void onSaveDraft(int oldPosition) {

    }

    @Override
    public void setSceneList(List<Scene> scenes, int index) {

    }

    @Override
    public void onLongBegin(int index) {

    }

    @Override
    public void onLongSort(int index, int lastPosition) {

    }

    @Override
    public void onLongUp(boolean isDragInScreen, int index, @Nullable Runnable itemLongClickRunnable) {

    }

    @Override
    public void refreshMatchCut(int selectIndex) {

    }

    @Override
    public void refreshMeasuredDimension(int width, int height) {

    }

    /**
     * Returns false whatever showToast is.
     */
    @Override
    public boolean checkActionEnable(boolean showToast) {
        return false;
    }

    @Override
    public void onAiScene(int selectIndex) {

    }

    /**
     * This boolean overload does nothing, like the int-index overload, and getSceneList still
     * returns null afterwards.
     */
    @Override
    public void setSceneList(List<Scene> list, boolean notify) {

    }

    @Override
    public List<Scene> getSceneList() {
        return null;
    }

    /**
     * Unlike isFromBatch, batch-open reports true.
     */
    @Override
    public boolean isBatchOpen() {
        return true;
    }

    @Override
    public boolean isCanScroll() {
        return true;
    }

    @Override
    public boolean isCanLongPress() {
        return true;
    }

    @Override
    public boolean isLoadThumb() {
        return true;
    }

    @Override
    public int getIndexStartTime(int selectIndex) {
        return 0;
    }

    @Override
    public void onSaveMediaStep(String action, int gapTime) {

    }

    /**
     * Allows trimming on either side for any deltaX.
     */
    @Override
    public boolean isCanTrim(boolean isLeft, float deltaX) {
        return true;
    }

    @Override
    public int getTransitionIndex() {
        return 0;
    }
}
