/*
 * Carries a user's answer to an authentication request to AuthenticationRequestService. The action
 * comes from the UserAnswer, and the extras hold the notification id, creation time, lifetime and
 * account. The wrapping constructor lets the service read these back and check expiry.
 */
package com.adobe.ims.push.android.intent;

import android.content.Context;
import android.content.Intent;

import com.adobe.ims.push.android.auxiliary.UserAnswer;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.service.AuthenticationRequestService;

public class AuthenticationRequestServiceIntent extends Intent {
  private static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
  private static final String EXTRA_LIFETIME = "EXTRA_LIFETIME";
  private static final String EXTRA_CREATED_AT = "EXTRA_CREATED_AT";
  private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

  private static final String ACTION_APPROVE = "ACTION_APPROVE";
  private static final String ACTION_DECLINE = "ACTION_DECLINE";

  public AuthenticationRequestServiceIntent(final Context context,
                                            final String notificationId,
                                            final long createdAt,
                                            final int lifetime,
                                            final Account account,
                                            final UserAnswer userAnswer) {
    super(context, AuthenticationRequestService.class);
    // A null userAnswer throws NullPointerException here.
    setAction(userAnswer.toAction().getActionString());
    putExtra(EXTRA_ACCOUNT, account);
    // The lifetime is stored as an int extra and the creation time as a long extra, and the
    // getters must read them with the same types, because a typed getter returns its default when
    // the stored type differs.
    putExtra(EXTRA_LIFETIME, lifetime);
    putExtra(EXTRA_CREATED_AT, createdAt);
    putExtra(EXTRA_NOTIFICATION_ID, notificationId);
  }

  public AuthenticationRequestServiceIntent(final Intent intent) {
    super(intent);
  }

  /**
   * Only the approve action counts as approval, so decline, any other action or no action at all
   * gives false.
   */
  public boolean userApproved() {
    return ACTION_APPROVE.equals(getAction());
  }

  public String getNotificationId() {
    return getStringExtra(EXTRA_NOTIFICATION_ID);
  }

  public long getCreatedAt() {
    // A missing creation time or lifetime reads as 0.
    return getLongExtra(EXTRA_CREATED_AT, 0);
  }

  public int getLifetime() {
    return getIntExtra(EXTRA_LIFETIME, 0);
  }

  public Account getAccount() {
    return (Account) getSerializableExtra(EXTRA_ACCOUNT);
  }

  /**
   * Elapsed milliseconds are compared directly with the lifetime. For example, with createdAt
   * 1000, lifetime 60000 and a current time of 61000, the elapsed 60000 is at least 60000, so the
   * request counts as expired. A missing lifetime of 0 counts as expired unless createdAt lies in
   * the future.
   */
  public boolean requestExpired() {
    return System.currentTimeMillis() - getCreatedAt() >= getLifetime();
  }

  public enum Action {
    APPROVE(ACTION_APPROVE), DECLINE(ACTION_DECLINE);

    private String actionString;

    Action(final String actionString) {
      this.actionString = actionString;
    }

    public String getActionString() {
      return actionString;
    }
  }
}
