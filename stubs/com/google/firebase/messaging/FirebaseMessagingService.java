/*
 * Stand-in for Firebase Cloud Messaging's service base class, which no served package holds: a
 * plain Service whose onMessageReceived the host calls with each push message, as FCM would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  public void onMessageReceived(RemoteMessage remoteMessage) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
