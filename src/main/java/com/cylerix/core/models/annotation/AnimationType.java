package com.cylerix.core.models.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The interface Animation type.
 */
@Retention(RetentionPolicy.CLASS)
public @interface AnimationType {
}
