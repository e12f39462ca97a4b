package com.cylerix.core.event.bean;

import com.cylerix.core.event.ActionEnum;

/**
 * Common type of the payloads posted on the EventBus inside a GlobalEvent; each one names its
 * action.
 */
public interface BaseEventBean {
    ActionEnum getAction();
}
