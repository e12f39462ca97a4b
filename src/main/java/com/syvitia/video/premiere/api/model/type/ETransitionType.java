package com.syvitia.video.premiere.api.model.type;

/**
 * Four directional slides, two flashes and one overlap; each ordinal follows this order.
 */
public enum ETransitionType {
    TRANSITION_TO_UP/*向上*/,
    TRANSITION_TO_DOWN/*向下*/,
    TRANSITION_TO_LEFT/*向左*/,
    TRANSITION_TO_RIGHT/*向右*/,
    TRANSITION_BLINK_BLACK/*闪黑*/,
    TRANSITION_BLINK_WHITE/*闪白*/,
    TRANSITION_OVERLAP/*叠化*/
}
