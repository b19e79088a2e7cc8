/*
 * Stand-in for Firebase's instance id, whose real token needs Google's servers: the device token
 * is made here, at random, once per process.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
  private String mToken;

  public static FirebaseInstanceId getInstance() {
    return sInstance;
  }

  public synchronized String getToken() {
    if (mToken == null) {
      byte[] bytes = new byte[32];
      new SecureRandom().nextBytes(bytes);
      mToken = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
    return mToken;
  }
}
