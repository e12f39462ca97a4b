package com.alvaza.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Where an effect applies (an int range value).
 */
@Retention(RetentionPolicy.CLASS)
public @interface EffectApplyRange {
}
