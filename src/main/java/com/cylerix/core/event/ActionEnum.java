package com.cylerix.core.event;

/**
 * Each event bean returns one fixed constant; GlobalEvent.create copies it into the event.
 */
public enum ActionEnum {
    //保存草稿
    DRAFT,
    //vip更新
    VIP,
    //网络改变
    NETWORKERR,
    //选择草稿的改变
    SELDRAFT,
    //主页item事件
    MAINITEM,
    //主页语音列表改变
    MAINSELECTSPEECH,
    //马卡龙
    MACARON,
    OPENMEDIA,
    REFDRAFT,
    REFWORKS,
}
