// Stand-in for Android Upload Service 3.x (net.gotev.uploadservice; 3.3 is served but needs the pre-AndroidX support library, and uploadservice-okhttp is not served):
// how an upload's progress would be shown in a notification (uploads here run without one).
package net.gotev.uploadservice;

public class UploadNotificationConfig {
}
