/*
 * Named blend types as plain constants with no fields or behavior; each constant's ordinal follows
 * declaration order, so inserting one shifts the ordinals of those after it.
 */
package com.syvitia.video.premiere.api.model.type;

public enum ECommonBlendType {
    Normal,
    Add,
    Average,
    ColorBurn,
    ColorDodge,
    Darken,
    Difference,
    Exclusion,
    Glow,
    HardLight,
    HardMix,
    Lighten,
    LinearBurn,
    LinearDodge,
    LinearLight,
    Multiply,
    Negation,
    Overlay,
    Phoenix,
    PinLight,
    Reflect,
    Screen,
    SoftLight,
    Substract,
    VividLight,
    //color filter
    SnowColor,
    SnowHue
}
