// Stand-in for Firebase's InstanceIdResult (firebase-iid), which needs the Firebase service: the token
// the stand-in FirebaseInstanceId made on the device.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
