// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth; sign-in is not available on this host, so nobody is ever signed in):
// a failed Google API call with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
