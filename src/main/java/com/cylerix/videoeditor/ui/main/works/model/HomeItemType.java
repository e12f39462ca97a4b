package com.cylerix.videoeditor.ui.main.works.model;

/**
 * Reordering these constants changes their ordinal values, and the comment above each names its
 * function.
 */
public enum HomeItemType {
    //功能按钮


    //裁剪
    cutTo,
    //抠像
    cutout,
    //马赛克
    mosaic,
    //添加LOGO
    watermark,
    //加画中画
    pip,
    //特效
    effect,
    //加字幕
    caption,
    //贴图
    addStickers,
    //识别字幕
    identifytext,
    //添加音乐
    addAudio,
    //添加音效
    addSound,
    //添加录音
    addRecording,
    //背景
    background,
    //裁切
    tailor,
    //对焦裁剪
    matchCut,
    //变速
    speed,
    //美容
    beauty,
    //变声
    transformVoice,
    //倒放
    upend,
    //蒙版
    mask,
    //滤镜
    filter,
    //调节
    adjust,
    // Tiles of the older home grid (CreateWorksBFragment): more, trim, extract audio, rescale.
    more,
    trim,
    extractAudio,
    rescale
}
