/*
 * Implements OnThumbNailListener with no behavior: void callbacks do nothing and queries return
 * fixed values. An instance, or a subclass that overrides only some methods, can therefore stand
 * wherever the interface is required. It keeps no state, and no method reads its arguments.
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

public class OnSimpleThumbNailListener implements OnThumbNailListener {
    @Override
    public List<Scene> getSceneList() {
        // Returns null, not an empty list. getDataGroupList, getMusicDataGroupList, getCover,
        // getScroll and getEnding do the same, so callers relying on these defaults must check for
        // null before use.
        return null;
    }

    @Override
    public void setSceneList(List<Scene> scenes) {

    }

    @Override
    public void setSceneList(List<Scene> scenes, int ahead) {

    }


    @Override
    public void onLongBegin(int position) {

    }

    @Override
    public void onLongSort(int from, int to) {

    }

    @Override
    public void onLongUp(boolean isChanged, int longPosition) {

    }

    @Override
    public void refreshMeasuredDimension(int width, int itemWidth) {

    }

    @Override
    public void onScene(int position) {

    }

    @Override
    public void onTransition(int position) {

    }

    @Override
    public void onLoad(int index, boolean status) {

    }

    @Override
    public boolean onMute(boolean isMute) {
        // Reports true whatever mute state was requested.
        return true;
    }

    @Override
    public void setDisallowInterceptTouch(boolean disallow) {

    }

    @Override
    public void registerPositionListener(PositionListener mPositionListener) {

    }

    @Override
    public void unregisterPositionListener(PositionListener mPositionListener) {
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public void onBeginRecord(int position) {

    }

    @Override
    public int getIndexStartTime(int index) {
        return 0;
    }

    @Override
    public void onEnding() {

    }

    @Override
    public CaptionLiteObject getCover() {
        return null;
    }

    @Override
    public void onClickCover() {

    }

    @Override
    public boolean isRemaining() {
        return false;
    }

    @Override
    public boolean isBatchOpen() {
        // isBatchOpen, isCanTrim, isCanScroll, isLoadThumb and isCanLongPress all return true, so
        // this class blocks none of trimming, scrolling, thumbnail loading or long press.
        return true;
    }

    @Override
    public ArrayList<TimeDataInfo> getDataGroupList() {
        return null;
    }

    @Override
    public int getTransitionIndex() {
        return 0;
    }

    @Override
    public boolean isFromBatch() {
        return false;
    }

    @Override
    public void onAiScene(int index) {

    }

    @Override
    public boolean isShowMenu() {
        return false;
    }

    @Override
    public boolean checkActionEnable(boolean begin) {
        // Returns false, as do isRemaining, isFromBatch, isShowMenu and isWelt.
        return false;
    }

    @Override
    public boolean isCanTrim(boolean isleft, float distance) {
        return true;
    }

    @Override
    public void onTrimTipsShow(RectF starRectf, RectF endRectf) {

    }

    @Override
    public void checkShowTransitionTip(RectF rectF) {

    }

    @Override
    public void onSaveMediaStep(String id, int mSaveStep) {

    }

    @Override
    public int getRightSpace() {
        return 0;
    }

    @Override
    public void onSeekTo(int position, int mScrollState, boolean isItemClick) {

    }

    @Override
    public boolean isCanScroll() {
        return true;
    }

    @Override
    public ArrayList<TimeDataInfo> getMusicDataGroupList() {
        return null;
    }

    @Override
    public int getCoordinates(int width, int position) {
        return 0;
    }

    @Override
    public boolean isLoadThumb() {
        return true;
    }

    @Override
    public void onSaveDraft(int step) {

    }

    @Override
    public int getMaxWdith() {
        // Returns -1, while every other int query in this class returns 0 and getCurrentItemTime
        // returns 0f.
        return -1;
    }

    @Override
    public boolean isWelt() {
        return false;
    }

    @Override
    public void refreshMatchCut(int index) {

    }

    @Override
    public float getCurrentItemTime() {
        return 0;
    }

    @Override
    public boolean isCanLongPress() {
        return true;
    }

    @Override
    public ThumbHorizontalScrollView getScroll() {
        return null;
    }

    @Override
    public MediaObject getEnding() {
        return null;
    }
}
