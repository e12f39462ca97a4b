/*
 * Event bean with no payload whose getAction returns DRAFT, not a SAVEDRAFT value.
 */
package com.cylerix.core.event.bean;

import com.cylerix.core.event.ActionEnum;

public class SaveDraftEventBean implements BaseEventBean {


    @Override
    public ActionEnum getAction() {
        return ActionEnum.DRAFT;
    }
}
