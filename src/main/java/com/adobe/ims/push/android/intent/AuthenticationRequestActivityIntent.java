/*
 * Carries an authentication request and its account to AuthenticationRequestActivity, and its
 * action string says whether to open, approve or decline. The wrapping constructor lets a received
 * intent be read through the typed getters and the has-action checks. Both payloads are stored as
 * Serializable extras and cast back when read.
 */
package com.adobe.ims.push.android.intent;

import android.content.Context;
import android.content.Intent;

import com.adobe.ims.push.android.activity.AuthenticationRequestActivity;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.model.AuthenticationRequest;

public class AuthenticationRequestActivityIntent extends Intent {
  private static final String EXTRA_AUTHENTICATION_REQUEST = "EXTRA_AUTHENTICATION_REQUEST";
  private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
  private static final String ACTION_OPEN = "ACTION_OPEN";
  private static final String ACTION_APPROVE = "ACTION_APPROVE";
  private static final String ACTION_DECLINE = "ACTION_DECLINE";

  public AuthenticationRequestActivityIntent(final Context context,
                                             final AuthenticationRequest authenticationRequest,
                                             final Account account,
                                             final Action action) {
    super(context, AuthenticationRequestActivity.class);
    setAction(action.getActionString());
    putExtra(EXTRA_ACCOUNT, account);
    putExtra(EXTRA_AUTHENTICATION_REQUEST, authenticationRequest);
    // NEW_TASK allows the activity to be started from a context that is not an activity, and
    // CLEAR_TASK makes Android clear the activity's existing task before it starts.
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
  }

  /**
   * This keeps the action and extras of the received intent, so the getters below can read them.
   */
  public AuthenticationRequestActivityIntent(final Intent intent) {
    super(intent);
  }

  public AuthenticationRequest getAuthenticationRequest() {
    // The getter returns null when the extra is absent, and it throws ClassCastException if the
    // key holds some other Serializable type.
    return (AuthenticationRequest) getSerializableExtra(EXTRA_AUTHENTICATION_REQUEST);
  }

  public Account getAccount() {
    return (Account) getSerializableExtra(EXTRA_ACCOUNT);
  }

  /**
   * Calling equals on the constant means an intent with no action returns false instead of
   * throwing.
   */
  public boolean hasOpenAction() {
    return ACTION_OPEN.equals(getAction());
  }

  public boolean hasApproveAction() {
    return ACTION_APPROVE.equals(getAction());
  }

  public boolean hasDeclineAction() {
    return ACTION_DECLINE.equals(getAction());
  }

  /**
   * Each value maps to one of the private action constants, so the constructor and the has-action
   * checks always agree on the strings.
   */
  public enum Action {
    OPEN(ACTION_OPEN), APPROVE(ACTION_APPROVE), DECLINE(ACTION_DECLINE);

    private String actionString;

    Action(final String actionString) {
      this.actionString = actionString;
    }

    public String getActionString() {
      return actionString;
    }
  }
}
