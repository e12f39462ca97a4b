/*
 * Event bean with no payload whose getAction always returns VIP.
 */
package com.cylerix.core.event.bean;

import com.cylerix.core.event.ActionEnum;

public class VipChangeNotifyBean implements BaseEventBean{
    @Override
    public ActionEnum getAction() {
        return ActionEnum.VIP;
    }
}
