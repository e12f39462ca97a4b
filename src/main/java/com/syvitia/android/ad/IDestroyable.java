/*
 * Declares a single no-argument destroy method for implementors to provide.
 */
package com.syvitia.android.ad;

public interface IDestroyable {

    void destroy();
}
