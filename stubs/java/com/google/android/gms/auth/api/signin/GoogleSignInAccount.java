// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth; sign-in is not available on this host, so nobody is ever signed in):
// a signed-in account (none exists here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String serverAuthCode;

    public GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
