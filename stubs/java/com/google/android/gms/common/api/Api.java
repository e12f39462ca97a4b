// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth; sign-in is not available on this host, so nobody is ever signed in):
// names an API that a client is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
