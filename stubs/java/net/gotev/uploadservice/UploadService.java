// Stand-in for Android Upload Service 3.x (net.gotev.uploadservice; 3.3 is served but needs the pre-AndroidX support library, and uploadservice-okhttp is not served):
// process-wide upload settings.
package net.gotev.uploadservice;

import net.gotev.uploadservice.okhttp.OkHttpStack;

public class UploadService {
    public static String NAMESPACE = "net.gotev";
    public static OkHttpStack HTTP_STACK;
}
