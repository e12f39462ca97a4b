package com.cylerix.core.listener;

/**
 * Common type of the listeners that a module (BaseBuss) notifies.
 */
public interface BussJNIListener {
}
