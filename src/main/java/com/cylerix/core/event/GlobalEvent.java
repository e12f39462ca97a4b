/*
 * Wraps an event bean for dispatch. create builds the event and copies the action from the bean's
 * getAction, so action and bean agree unless a setter later changes one; a null bean makes create
 * throw.
 */
package com.cylerix.core.event;

import com.cylerix.core.event.bean.BaseEventBean;

public class GlobalEvent {
    public BaseEventBean bean;
    public ActionEnum action;

    private GlobalEvent() {
    }

    public static GlobalEvent create(BaseEventBean bean){
        GlobalEvent event = new GlobalEvent();
        event.setAction(bean.getAction());
        event.setBean(bean);
        return event;
    }

    public ActionEnum getAction() {
        return action;
    }

    public BaseEventBean getBean() {
        return bean;
    }

    public void setAction(ActionEnum action) {
        this.action = action;
    }

    public void setBean(BaseEventBean bean) {
        this.bean = bean;
    }
}
