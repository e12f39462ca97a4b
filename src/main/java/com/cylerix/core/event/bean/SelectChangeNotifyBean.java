/*
 * Carries a draft selection flag and count under the SELDRAFT action; these default to false and
 * zero.
 */
package com.cylerix.core.event.bean;

import com.cylerix.core.event.ActionEnum;

public class SelectChangeNotifyBean implements BaseEventBean {
    public boolean selected = false;
    public int count = 0;


    @Override
    public ActionEnum getAction() {
        return ActionEnum.SELDRAFT;
    }
}
