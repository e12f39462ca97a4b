/*
 * Declares an empty public class with no fields or methods.
 */
package com.cylerix.core.constant;

public class ConfigConstant {
}
