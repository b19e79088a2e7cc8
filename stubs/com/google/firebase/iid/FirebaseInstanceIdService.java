/*
 * Stand-in for Firebase's instance id service base class, which no served package holds: a plain
 * Service whose onTokenRefresh the host calls when the device token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

  public void onTokenRefresh() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
