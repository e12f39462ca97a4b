// Stand-in for Android Upload Service 3.x (net.gotev.uploadservice; 3.3 is served but needs the pre-AndroidX support library, and uploadservice-okhttp is not served):
// the HTTP client that uploads go through.
package net.gotev.uploadservice.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpStack {
    final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
