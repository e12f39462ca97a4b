package com.cylerix.core.models.annotation;

/**
 * The Animation parameter
 */
public class AnimationParameter {
}
