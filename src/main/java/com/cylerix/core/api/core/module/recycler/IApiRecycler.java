/*
 * Registry that SoftApiCallback wrappers join on wrap and leave on detach.
 */
package com.cylerix.core.api.core.module.recycler;

/**
 * Desc: api recycler
 **/

public interface IApiRecycler
{

    void add(SoftApiCallback callback);

    void remove(SoftApiCallback callback);


}
