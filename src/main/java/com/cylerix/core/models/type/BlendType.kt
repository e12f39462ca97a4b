/*
 * Lists the blend modes an editor layer can use and converts each one to the ECommonBlendType
 * constant of the same name. The conversion lives in the companion and takes a nullable value, so
 * callers can pass an unset mode directly.
 */
package com.cylerix.core.models.type

import com.syvitia.video.premiere.api.model.type.ECommonBlendType

enum class BlendType {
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
    SnowColor,
    SnowHue,
    ;

    companion object {
        /**
         * A null type reaches the else branch and becomes Normal. Because the else branch exists,
         * a newly added constant with no branch of its own compiles without error and quietly maps
         * to Normal instead of its own mode.
         */
        fun toECommonBlendType(type: BlendType?): ECommonBlendType {
            return when (type) {
                Normal -> ECommonBlendType.Normal
                Add -> ECommonBlendType.Add
                Average -> ECommonBlendType.Average
                ColorBurn -> ECommonBlendType.ColorBurn
                ColorDodge -> ECommonBlendType.ColorDodge
                Darken -> ECommonBlendType.Darken
                Difference -> ECommonBlendType.Difference
                Exclusion -> ECommonBlendType.Exclusion
                Glow -> ECommonBlendType.Glow
                HardLight -> ECommonBlendType.HardLight
                HardMix -> ECommonBlendType.HardMix
                Lighten -> ECommonBlendType.Lighten
                LinearBurn -> ECommonBlendType.LinearBurn
                LinearDodge -> ECommonBlendType.LinearDodge
                LinearLight -> ECommonBlendType.LinearLight
                Multiply -> ECommonBlendType.Multiply
                Negation -> ECommonBlendType.Negation
                Overlay -> ECommonBlendType.Overlay
                Phoenix -> ECommonBlendType.Phoenix
                PinLight -> ECommonBlendType.PinLight
                Reflect -> ECommonBlendType.Reflect
                Screen -> ECommonBlendType.Screen
                SoftLight -> ECommonBlendType.SoftLight
                Substract -> ECommonBlendType.Substract
                VividLight -> ECommonBlendType.VividLight
                SnowColor -> ECommonBlendType.SnowColor
                SnowHue -> ECommonBlendType.SnowHue
                else -> ECommonBlendType.Normal
            }
        }
    }
}
