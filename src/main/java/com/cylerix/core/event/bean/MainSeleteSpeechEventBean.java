/*
 * Event bean with no payload whose getAction always returns MAINSELECTSPEECH, for use with
 * GlobalEvent.create.
 */
package com.cylerix.core.event.bean;

import com.cylerix.core.event.ActionEnum;

//主页语音选择事件
public class MainSeleteSpeechEventBean implements BaseEventBean {


    @Override
    public ActionEnum getAction() {
        return ActionEnum.MAINSELECTSPEECH;
    }
}
