package com.cylerix.core.api.core.api;

/**
 * Receives one answer of the web API: its code, message, a sub code and the parsed result.
 */
public interface PacketResponseCallback<T> {
    void onResponse(int code, String msg, int what, T result);
}
