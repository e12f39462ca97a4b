// Stand-in for Firebase instance id (firebase-iid needs a configured Firebase project and Play
// services, which a Robolectric host lacks): the id and token are made on this device and kept
// until deleteInstanceId.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String id;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        final String resultId = id;
        final String resultToken = token;
        return Task.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return resultId;
            }

            @Override
            public String getToken() {
                return resultToken;
            }
        });
    }

    public synchronized void deleteInstanceId() throws java.io.IOException {
        id = null;
        token = null;
    }
}
