package com.adobe.ims.push.android.auxiliary;

/**
 * The push backend's endpoints, relative to the base URL of the account's identity provider.
 * Authentication's URL ends with a slash; callers append the notification id to it.
 */
public enum PushEndpoint {
  Registration("/registration"),
  Unregister("/unregister"),
  GetNotifications("/notifications"),
  Authentication("/authentication/");

  private final String mPath;

  PushEndpoint(String path) {
    mPath = path;
  }

  public String getUrl(String urlBase) {
    return urlBase + mPath;
  }
}
