/*
 * Names the clip-to-clip transition animations and converts each to the ETransitionType constant
 * of the same name.
 */
package com.cylerix.core.models.type;

import com.syvitia.video.premiere.api.model.type.ETransitionType;

/**
 *  转场动效类型
 */
public enum TransitionType {
    TRANSITION_OVERLAP,//重叠
    TRANSITION_TO_UP,//向上
    TRANSITION_TO_DOWN,//向下
    TRANSITION_TO_LEFT,//向左
    TRANSITION_TO_RIGHT,//向右
    TRANSITION_BLINK_WHITE,//白化
    TRANSITION_BLINK_BLACK,//黑化
    ;


    public static ETransitionType toEType(TransitionType transitionType){
        // A null argument throws NullPointerException here, because the switch reads the enum's
        // ordinal.
        switch (transitionType){
            case TRANSITION_OVERLAP: return ETransitionType.TRANSITION_OVERLAP;
            case TRANSITION_TO_UP:   return ETransitionType.TRANSITION_TO_UP;
            case TRANSITION_TO_DOWN: return ETransitionType.TRANSITION_TO_DOWN;
            case TRANSITION_TO_LEFT: return ETransitionType.TRANSITION_TO_LEFT;
            case TRANSITION_TO_RIGHT:return ETransitionType.TRANSITION_TO_RIGHT;
            case TRANSITION_BLINK_WHITE: return ETransitionType.TRANSITION_BLINK_WHITE;
            case TRANSITION_BLINK_BLACK: return ETransitionType.TRANSITION_BLINK_BLACK;
        }
        // The switch has no default, so only a constant without a case reaches this line; all
        // seven have one.
        return null;
    }

}
