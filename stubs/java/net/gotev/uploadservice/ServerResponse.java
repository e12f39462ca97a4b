// Stand-in for Android Upload Service 3.x (net.gotev.uploadservice; 3.3 is served but needs the pre-AndroidX support library, and uploadservice-okhttp is not served):
// the server's answer to an upload.
package net.gotev.uploadservice;

public class ServerResponse {
    private final int httpCode;
    private final String body;

    public ServerResponse(int httpCode, String body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getBodyAsString() {
        return body;
    }
}
