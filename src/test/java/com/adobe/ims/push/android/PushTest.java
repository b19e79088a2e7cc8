/*
 * Tests the push sign-in flow against PushBackend, whose URL Host.startBackend puts in every
 * URL_BASE entry. The flow covers registering a link's account for push, fetching pending requests
 * and posting notifications. It also covers the request screen with its countdown, sending an
 * approval or decline, expiry, token refresh and unregistering on delete. Each test clears the
 * app's static state and starts a fresh backend, which is stopped after it. signature() computes
 * HOTP with TotpTabTest.KEY over a nonce, to compare with the X-Signature header HttpHelper adds
 * to each request.
 */
package com.adobe.ims.push.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.adobe.ims.push.android.activity.AuthenticationRequestActivity;
import com.adobe.ims.push.android.activity.MainActivity;
import com.adobe.ims.push.android.activity.PairingActivity;
import com.adobe.ims.push.android.activity.SplashActivity;
import com.adobe.ims.push.android.auxiliary.UserAnswer;
import com.adobe.ims.push.android.generator.HashOtpGenerator;
import com.adobe.ims.push.android.intent.AuthenticationRequestActivityIntent;
import com.adobe.ims.push.android.intent.AuthenticationRequestServiceIntent;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.model.AuthenticationRequest;
import com.adobe.ims.push.android.service.FirebaseInstanceIDService;
import com.adobe.ims.push.android.service.NotificationService;
import com.adobe.ims.push.android.service.StorageService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.pushbackend.PushBackend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  /**
   * LINK's issuer is the one the app registers for push; bob has the same name, issuer and secret.
   */
  private static final String LINK =
      "otpauth://totp/Adobe%20ID:bob@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Adobe%20ID";

  private final Context context = RuntimeEnvironment.getApplication();
  private final StorageService storage = new StorageService(context);
  private final Account bob = new Account("bob@example.com", 30, "JBFHX9CSUMMI2IFV", "SHA1", 6, "Adobe ID");
  /**
   * alice has another issuer, so the later tests expect her never to be registered with the
   * backend.
   */
  private final Account alice = new Account("alice@example.com", 30, "JBFHX9CSUMMI2IFV", "SHA1", 6, "Example");
  private final Host host = new Host();
  private PushBackend backend;

  @Before
  public void setUp() throws Exception {
    Host.resetApp();
    backend = Host.startBackend();
  }

  @After
  public void tearDown() {
    backend.stop();
  }

  /**
   * The nonce differs per request: the messaging token on registration, the notification id plus
   * ACCEPT or REJECT on an answer, the account name on unregister.
   */
  private static String signature(String nonce) {
    return String.valueOf(new HashOtpGenerator().generateCode(TotpTabTest.KEY, nonce));
  }

  private static String text(Activity activity, int id) {
    return Host.text(activity.getWindow().getDecorView(), id);
  }

  /** A sign-in request for bob at the backend, as the app fetches it. */
  private AuthenticationRequest request(int lifetime) throws Exception {
    // newRequest returns the push payload, whose "default" entry is JSON holding notificationId.
    // The request is then fetched through NotificationService as the app would, so the returned
    // object has the fields the backend serves.
    String id = new JSONObject(backend.newRequest("bob@example.com", "Adobe ID", "Web browser", "203.0.113.7",
        "Berlin", lifetime).get("default")).getString("notificationId");
    JSONArray pending = new NotificationService().getNotificationsForAccount(bob);
    for (int i = 0; i < pending.length(); i++) {
      if (pending.getJSONObject(i).getString("notificationId").equals(id)) {
        return new AuthenticationRequest(pending.getJSONObject(i));
      }
    }
    // Reached when the fetched list lacks the new id.
    throw new AssertionError("The backend does not serve request " + id);
  }

  private void deliver(Map<String, String> push) {
    // Each delivery builds a fresh NotificationService and hands it the message.
    Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage(push));
  }

  private Activity openRequest(AuthenticationRequest request, AuthenticationRequestActivityIntent.Action action) {
    // Opens the request screen directly with an action (OPEN, APPROVE or DECLINE), as a
    // notification or its buttons would.
    return host.launch(new AuthenticationRequestActivityIntent(context, request, bob, action));
  }

  @Test
  public void adobeLinkIsRegisteredWhileLoadingShowsThenPaired() {
    List<Boolean> loading = new ArrayList<>();
    // Records each EXTRA_SHOW value broadcast on ACTION_LOADING; exactly true then false is
    // expected: the loading view is shown for the registration, then hidden.
    LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        loading.add(intent.getBooleanExtra("EXTRA_SHOW", false));
      }
    }, new IntentFilter("ACTION_LOADING"));
    Activity front = host.launch(new Intent(context, SplashActivity.class)
        .setAction(Intent.ACTION_VIEW).setData(Uri.parse(LINK)));

    assertEquals(List.of(true, false), loading);
    String token = FirebaseInstanceId.getInstance().getToken();
    JSONObject registration = backend.getRegistration("bob@example.com");
    // The registration carries the messaging token as id, FCM as the push cloud and the device
    // locale.
    assertEquals(token, registration.optString("id"));
    assertEquals("FCM", registration.optString("pushCloud"));
    assertEquals(Locale.getDefault().toString(), registration.optString("locale"));
    // The first request the backend received, the registration, is signed over the token.
    assertEquals(signature(token), backend.getReceived().get(0).signature);
    assertEquals("bob@example.com/Adobe ID", storage.getAccounts().get(0).toString());

    assertTrue(front instanceof PairingActivity);
    assertEquals("bob@example.com", text(front, R.id.username));
    // The pairing screen shows the current code of the shared secret, as TotpTabTest computes it.
    assertEquals(TotpTabTest.expectedCode(), text(front, R.id.code_text_view));
    front.findViewById(R.id.doneButton).performClick();
    assertTrue(host.follow() instanceof MainActivity);
  }

  @Test
  public void refusedRegistrationSavesNothing() {
    // With the backend stopped, registration fails; without stored accounts nothing gets saved.
    backend.stop();
    host.launch(new Intent(context, SplashActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(LINK)));
    assertEquals(context.getString(R.string.registration_error), ShadowToast.getTextOfLatestToast());
    assertFalse(storage.isAnyAccountRegistered());

    // With alice stored, the failed registration still ends on MainActivity listing only her card.
    storage.saveAccount(alice);
    Activity front = host.launch(new Intent(context, SplashActivity.class)
        .setAction(Intent.ACTION_VIEW).setData(Uri.parse(LINK)));
    assertEquals(context.getString(R.string.registration_error), ShadowToast.getTextOfLatestToast());
    assertTrue(front instanceof MainActivity);
    assertEquals(1, ((RecyclerView) front.findViewById(R.id.recycler_view_accounts)).getChildCount());
    assertEquals(1, storage.getAccounts().size());

    ShadowToast.reset();
    // After rotation the recreated activity shows the error toast again and still a single card.
    front = host.rotate();
    assertEquals(context.getString(R.string.registration_error), ShadowToast.getTextOfLatestToast());
    assertEquals(1, ((RecyclerView) front.findViewById(R.id.recycler_view_accounts)).getChildCount());
  }

  @Test
  public void launchFetchesPendingRequestsAndTheNewestOpens() throws Exception {
    storage.saveAccount(bob);
    // Lifetimes are in milliseconds, as the other tests show: 1000 is past after 2 idled seconds,
    // 5000 after 5.
    backend.newRequest("bob@example.com", "Adobe ID", "Web browser", "203.0.113.7", "Berlin", 60000);
    Activity front = host.launch(new Intent(context, SplashActivity.class));
    // The launch fetches the pending request into MainApplication and opens the request screen for
    // it.
    assertEquals(1, MainApplication.getNotifications().size());
    assertTrue(front instanceof AuthenticationRequestActivity);
    assertEquals("bob@example.com", text(front, R.id.account_text_view));
  }

  @Test
  public void onResumeExpiredRequestsAreDroppedAndTheNewestPendingOpens() throws Exception {
    storage.saveAccount(bob);
    // The first request lives 1000 ms and the main looper, and with it the app's clock (see
    // Host.now), moves 2 s, so it has expired before launch; only the 60000 ms one remains and is
    // displayed.
    MainApplication.addNotification(request(1000));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    AuthenticationRequest pending = request(60000);
    MainApplication.addNotification(pending);

    Activity front = host.launch(new Intent(context, MainActivity.class));
    assertEquals(1, MainApplication.getNotifications().size());
    assertTrue(front instanceof AuthenticationRequestActivity);
    assertEquals(pending.getNotificationId(), MainApplication.getDisplayedNotificationId());
  }

  @Test
  public void pushInTheBackgroundNotifiesWithServiceOrActivityActions() throws Exception {
    storage.saveAccount(bob);
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    // A push for an account that is not stored posts no notification.
    deliver(backend.newRequest("nobody@example.com", "Adobe ID", "Web browser", "203.0.113.7", "Berlin", 60000));
    assertEquals(0, shadowOf(manager).size());

    deliver(backend.newRequest("bob@example.com", "Adobe ID", "Web browser", "203.0.113.7", "Berlin", 60000));
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    assertEquals(context.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
    assertEquals(context.getString(R.string.notification_body), shadowOf(notification).getContentText());
    assertEquals(context.getString(R.string.notification_yes_button), notification.actions[0].title);
    assertEquals(context.getString(R.string.notification_no_button), notification.actions[1].title);
    // Unlocked, the yes action starts a service directly while tapping the notification opens an
    // activity.
    assertTrue(shadowOf(notification.actions[0].actionIntent).isServiceIntent());
    assertTrue(shadowOf(notification.contentIntent).isActivityIntent());

    // With the device locked, both actions of the new notification open an activity; the loop
    // skips the first one, made while unlocked.
    shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceLocked(true);
    deliver(backend.newRequest("bob@example.com", "Adobe ID", "Web browser", "203.0.113.7", "Berlin", 60000));
    assertEquals(2, shadowOf(manager).size());
    for (Notification locked : shadowOf(manager).getAllNotifications()) {
      if (locked != notification) {
        assertTrue(shadowOf(locked.actions[0].actionIntent).isActivityIntent());
        assertTrue(shadowOf(locked.actions[1].actionIntent).isActivityIntent());
      }
    }
  }

  @Test
  public void pushInFrontOpensTheRequestScreenWhoseApprovalIsSent() throws Exception {
    storage.saveAccount(bob);
    host.launch(new Intent(context, SplashActivity.class));
    Map<String, String> push = backend.newRequest("bob@example.com", "Adobe ID", "Web browser", "203.0.113.7",
        "Berlin", 60000);
    String id = new JSONObject(push.get("default")).getString("notificationId");
    deliver(push);
    Activity screen = host.follow();
    // With the app in front the push opens the request screen at once and the device vibrates.
    assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());

    assertTrue(screen instanceof AuthenticationRequestActivity);
    assertEquals("bob@example.com", text(screen, R.id.account_text_view));
    assertEquals("Web browser", text(screen, R.id.source_text_view));
    assertEquals("Berlin", text(screen, R.id.geo_info_text_view));
    assertEquals("203.0.113.7", text(screen, R.id.ip_text_view));
    assertEquals(MainApplication.getNotification(id).getCreatedAtDateFormatted(), text(screen, R.id.created_at_text_view));
    // After 1 s the countdown reads "N s"; 3 more seconds must read N-3, e.g. "59 s" then "56 s".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    String first = text(screen, R.id.timeRemaining);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(Integer.parseInt(first.split(" ")[0]) - 3 + " s", text(screen, R.id.timeRemaining));

    screen.findViewById(R.id.confirm_button).performClick();
    host.follow();
    assertEquals("ACCEPT", backend.getAnswer(id));
    PushBackend.Received answer = backend.getReceived().get(backend.getReceived().size() - 1);
    // The answer is posted to /authentication/ plus the id and signed over the id followed by
    // ACCEPT.
    assertEquals("/authentication/" + id, answer.path);
    assertEquals(signature(id + "ACCEPT"), answer.signature);
    // An answered request is removed from MainApplication's notifications.
    assertNull(MainApplication.getNotification(id));
    assertEquals(context.getString(R.string.login_approved_message), text(screen, R.id.inform_user));
    // The screen finishes itself within 3 s of showing the approval message.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void declineFromANotificationActionIsSentAtOnce() throws Exception {
    AuthenticationRequest request = request(60000);
    // Opening with DECLINE sends REJECT without any tap.
    Activity screen = openRequest(request, AuthenticationRequestActivityIntent.Action.DECLINE);
    assertEquals("REJECT", backend.getAnswer(request.getNotificationId()));
    assertEquals(context.getString(R.string.login_declined_message), text(screen, R.id.inform_user));
  }

  @Test
  public void requestExpiresOnOpeningOrAtTheEndOfItsCountdown() throws Exception {
    // A 5000 ms request: once its 5 s countdown runs out, the open screen shows the expired
    // message.
    AuthenticationRequest request = request(5000);
    Activity screen = openRequest(request, AuthenticationRequestActivityIntent.Action.OPEN);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(context.getString(R.string.login_expired_message), text(screen, R.id.inform_user));

    // Reopening the same request with APPROVE shows expired at once and sends no answer.
    screen = openRequest(request, AuthenticationRequestActivityIntent.Action.APPROVE);
    assertEquals(context.getString(R.string.login_expired_message), text(screen, R.id.inform_user));
    assertNull(backend.getAnswer(request.getNotificationId()));
  }

  @Test
  public void expiredOrRefusedAnswersAreNotTakenAndToasted() throws Exception {
    AuthenticationRequest request = request(5000);
    // The answer is started after the 5000 ms lifetime has passed, so the backend must still hold
    // the request pending and an expired toast appears.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    context.startService(new AuthenticationRequestServiceIntent(context, request.getNotificationId(),
        request.getCreatedAt(), request.getLifetime(), bob, UserAnswer.ACCEPT));
    host.follow();
    assertTrue(backend.isPending(request.getNotificationId()));
    assertEquals(context.getString(R.string.login_expired_message), ShadowToast.getTextOfLatestToast());

    // An id the backend does not know gives the general error toast.
    context.startService(new AuthenticationRequestServiceIntent(context, "unknown", Host.now(), 60000, bob,
        UserAnswer.REJECT));
    host.follow();
    assertEquals(context.getString(R.string.login_error_message), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void tokenRefreshRegistersEachAdobeAccountAgain() {
    storage.saveAccount(alice);
    storage.saveAccount(bob);
    // Token refresh registers bob with the new token, skips alice, and keeps both accounts stored.
    Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
    Host.settle();
    assertEquals(FirebaseInstanceId.getInstance().getToken(),
        backend.getRegistration("bob@example.com").optString("id"));
    assertNull(backend.getRegistration("alice@example.com"));
    assertEquals(2, storage.getAccounts().size());
  }

  @Test
  public void deletingAnAdobeAccountUnregistersIt() {
    storage.saveAccount(alice);
    storage.saveAccount(bob);
    // Registering bob first gives the delete something to unregister.
    Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
    MainActivity main = (MainActivity) host.launch(new Intent(context, SplashActivity.class));
    // Child 1 is bob's card because cards follow the stored order and bob was saved second; the
    // delete is then confirmed with the positive button.
    Host.menu(((RecyclerView) main.findViewById(R.id.recycler_view_accounts)).getChildAt(1), R.id.delete_account);
    Host.press(AlertDialog.BUTTON_POSITIVE);
    assertNull(backend.getRegistration("bob@example.com"));
    // The last request is /unregister, signed over the account name.
    PushBackend.Received unregister = backend.getReceived().get(backend.getReceived().size() - 1);
    assertEquals("/unregister", unregister.path);
    assertEquals(signature("bob@example.com"), unregister.signature);
  }
}
