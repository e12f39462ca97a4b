/*
 * Marker event bean with no payload whose getAction always returns MACARON.
 */
package com.cylerix.core.event.bean;

import com.cylerix.core.event.ActionEnum;

//马卡龙事件
public class MacaronEventBean implements BaseEventBean {

    @Override
    public ActionEnum getAction() {
        return ActionEnum.MACARON;
    }

}
