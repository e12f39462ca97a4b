/*
 * Declares an empty public interface with no constants or methods.
 */
package com.cylerix.core.constant;

public interface DataConstant {
}
