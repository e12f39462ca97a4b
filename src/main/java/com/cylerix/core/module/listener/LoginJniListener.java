/*
 * Listener contract extending BussJNIListener with one callback, onLogin, which takes no
 * arguments.
 */
package com.cylerix.core.module.listener;

import com.cylerix.core.listener.BussJNIListener;

public interface LoginJniListener extends BussJNIListener {

	void onLogin();
}
