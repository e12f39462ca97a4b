/*
 * Base type whose only member reports each function's integer id.
 */
package com.syvitia.video.premiere.api.function;

public interface IFunction {
    int getFunctionId();
}
