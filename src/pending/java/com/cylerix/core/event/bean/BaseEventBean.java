package com.cylerix.core.event.bean;

/**
 * Common type of the payloads posted on the EventBus inside a GlobalEvent.
 */
public interface BaseEventBean {
}
