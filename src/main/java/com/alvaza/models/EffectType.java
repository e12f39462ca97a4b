package com.alvaza.models;

/**
 * The old engine's built-in time effects. Stored by ordinal.
 */
public enum EffectType {
    NONE, SLOW, REPEAT
}
