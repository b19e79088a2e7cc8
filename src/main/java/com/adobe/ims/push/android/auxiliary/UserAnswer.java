package com.adobe.ims.push.android.auxiliary;

import com.adobe.ims.push.android.intent.AuthenticationRequestServiceIntent;

/**
 * The user's answer to a sign-in request; its name is the body sent to the push backend.
 */
public enum UserAnswer {
  ACCEPT(AuthenticationRequestServiceIntent.Action.APPROVE),
  REJECT(AuthenticationRequestServiceIntent.Action.DECLINE);

  private final AuthenticationRequestServiceIntent.Action mAction;

  UserAnswer(AuthenticationRequestServiceIntent.Action action) {
    mAction = action;
  }

  public AuthenticationRequestServiceIntent.Action toAction() {
    return mAction;
  }
}
