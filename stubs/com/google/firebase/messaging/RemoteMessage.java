/*
 * Stand-in for Firebase Cloud Messaging's push message: the data pairs that the push carries.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
  private final Map<String, String> mData;

  public RemoteMessage(Map<String, String> data) {
    mData = data;
  }

  public Map<String, String> getData() {
    return mData;
  }
}
