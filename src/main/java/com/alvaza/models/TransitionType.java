/*
 * Lists the transition effect types and maps them onto the TransitionType enum of the core models
 * package. Transition stores these constants by ordinal in parcels, so their order is part of the
 * stored format.
 */
package com.alvaza.models;

/**
 * 转场效果类型
 *
 */
public enum TransitionType {
    /**
     * 无转场
     */
    TRANSITION_NULL,
    /**
     * 淡入淡出，重叠型
     */
    TRANSITION_OVERLAP,
    /**
     * 向上
     */
    TRANSITION_TO_UP,

    /**
     * 向下
     */
    TRANSITION_TO_DOWN,

    /**
     * 向左
     */
    TRANSITION_TO_LEFT,

    /**
     * 向右
     */
    TRANSITION_TO_RIGHT,

    /**
     * 闪白
     */
    TRANSITION_BLINK_WHITE,

    /**
     * 闪黑
     */
    TRANSITION_BLINK_BLACK,

    /**
     * 灰度渐变
     */
    TRANSITION_GRAY,

    TRANSITION_CUSTOM_FILTER_ID;

    /**
     * Seven types (the four directions, the two blinks and overlap) map to same-named constants.
     * TRANSITION_NULL, TRANSITION_GRAY and TRANSITION_CUSTOM_FILTER_ID match no case and return
     * null, and a null argument throws NullPointerException at the switch.
     */
    public static com.cylerix.core.models.type.TransitionType toNewType(TransitionType alvazaType) {
        com.cylerix.core.models.type.TransitionType type = null;
        switch (alvazaType) {
            case TRANSITION_TO_UP:
                type = com.cylerix.core.models.type.TransitionType.TRANSITION_TO_UP;
                break;
            case TRANSITION_TO_DOWN:
                type = com.cylerix.core.models.type.TransitionType.TRANSITION_TO_DOWN;
                break;
            case TRANSITION_TO_LEFT:
                type = com.cylerix.core.models.type.TransitionType.TRANSITION_TO_LEFT;
                break;
            case TRANSITION_TO_RIGHT:
                type = com.cylerix.core.models.type.TransitionType.TRANSITION_TO_RIGHT;
                break; 
            case TRANSITION_BLINK_WHITE:
                type = com.cylerix.core.models.type.TransitionType.TRANSITION_BLINK_WHITE;
                break; 
            case TRANSITION_BLINK_BLACK:
                type = com.cylerix.core.models.type.TransitionType.TRANSITION_BLINK_BLACK;
                break;
            case TRANSITION_OVERLAP:
                type = com.cylerix.core.models.type.TransitionType.TRANSITION_OVERLAP;
                break; 
        }
        return type;
    }
}
