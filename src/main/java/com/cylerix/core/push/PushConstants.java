/*
 * Empty interface that declares no constants or methods at all.
 */
package com.cylerix.core.push;

public interface PushConstants {}
