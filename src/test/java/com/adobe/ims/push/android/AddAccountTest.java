/*
 * Robolectric tests of adding an account by scanning a QR code or by opening an otpauth link. Each
 * test launches SplashActivity through Host, which follows the app to whichever screen ends up in
 * front. scan clicks a scan button, answers the camera permission prompt and checks that
 * CapturePortraitActivity was asked for. It then feeds the given text back as that activity's
 * result. The assertions read stored accounts through StorageService, and where needed the raw
 * preferences, toasts and dialogs.
 */
package com.adobe.ims.push.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.adobe.ims.push.android.activity.CapturePortraitActivity;
import com.adobe.ims.push.android.activity.EntryPointActivity;
import com.adobe.ims.push.android.activity.MainActivity;
import com.adobe.ims.push.android.activity.SplashActivity;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.service.StorageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {
  static final String LINK =
      "otpauth://totp/Example:alice%40example.com?secret=JBFHX9CSUMMI2IFV&issuer=Example";

  private final Context context = RuntimeEnvironment.getApplication();
  private final StorageService storage = new StorageService(context);

  @Before
  public void setUp() {
    // The app keeps notifications and the current activity in static fields; clearing them keeps
    // one test's state out of the next.
    Host.resetApp();
  }

  private Activity open(String link) {
    Intent intent = new Intent(context, SplashActivity.class);
    // Without a link the intent is a plain launcher start; with one it carries ACTION_VIEW and the
    // link as data, as a tapped link does.
    if (link != null) {
      intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }
    return new Host().launch(intent);
  }

  /** Taps the scan button, grants the camera, and hands the scanner's text back. */
  private void scan(Activity activity, int viewId, String text) {
    activity.findViewById(viewId).performClick();
    ShadowActivity shadow = shadowOf(activity);
    // The click must have requested the camera permission; the test answers it directly, passing
    // request code 20 as the activity's own.
    assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
    activity.onRequestPermissionsResult(20, new String[]{Manifest.permission.CAMERA},
        new int[]{PackageManager.PERMISSION_GRANTED});
    ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
    assertEquals(CapturePortraitActivity.class.getName(), capture.intent.getComponent().getClassName());
    // Draining the started activities stops Host.follow from later launching the scanner intent,
    // since follow launches the next started activity of the app's package.
    while (shadow.getNextStartedActivity() != null) {
      // The permission request and the scanner are the device's: neither is started here.
    }
    // RESULT_OK with the text in the SCAN_RESULT extra is delivered as the result of the scanner
    // request recorded above.
    shadow.receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
  }

  @Test
  public void scannedCodeIsStoredEncryptedAndShown() {
    Activity entry = open(null);
    scan(entry, R.id.scan_code, LINK);
    Activity front = new Host().follow();
    assertTrue(front instanceof MainActivity);
    // LINK's label is Example:alice%40example.com, so the stored name is the decoded address and
    // the issuer is Example.
    Account account = storage.getAccount("alice@example.com", "Example");
    assertEquals("JBFHX9CSUMMI2IFV", account.getSecret());
    String stored = context.getSharedPreferences("com.adobe.ims.push.android.PREFERENCE_FILE_KEY",
        Context.MODE_PRIVATE).getString("ACCOUNTS", "");
    // The stored JSON must have an iv field and contain neither the secret nor the account name,
    // so the accounts are written encrypted.
    assertTrue(stored.contains("\"iv\""));
    assertFalse(stored.contains("JBFHX9CSUMMI2IFV") || stored.contains("alice"));
  }

  @Test
  public void deniedCameraGivesToast() {
    Activity entry = open(null);
    entry.findViewById(R.id.scan_code).performClick();
    entry.onRequestPermissionsResult(20, new String[]{Manifest.permission.CAMERA},
        new int[]{PackageManager.PERMISSION_DENIED});
    assertEquals(entry.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    // Every activity started after the denial is checked, and none may be the scanner; an intent
    // with no component is compared as null.
    Intent started;
    while ((started = shadowOf(entry).getNextStartedActivity()) != null) {
      assertNotEquals(CapturePortraitActivity.class.getName(),
          started.getComponent() == null ? null : started.getComponent().getClassName());
    }
  }

  @Test
  public void wrongCodesGiveToastAndStoreNothing() {
    Activity entry = open(null);
    // The first scanned text is not an otpauth link at all.
    scan(entry, R.id.scan_code, "https://example.com");
    assertEquals(entry.getString(R.string.wrong_qr), ShadowToast.getTextOfLatestToast());
    ShadowToast.reset();
    // This link has no secret parameter; resetting the toasts first makes this check see only the
    // toast this scan produced.
    scan(entry, R.id.scan_code, "otpauth://totp/Example:alice?issuer=Example");
    assertEquals(entry.getString(R.string.wrong_qr), ShadowToast.getTextOfLatestToast());
    assertFalse(storage.isAnyAccountRegistered());
  }

  @Test
  public void withoutInternetTheAlertOffersWifiSettings() {
    Activity entry = open(null);
    ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    // With all networks cleared the app shows the no-internet alert instead of adding the scanned
    // account.
    shadowOf(connectivity).clearAllNetworks();
    scan(entry, R.id.scan_code, LINK);
    assertEquals(entry.getString(R.string.no_internet_alert_message), Host.dialogMessage());
    // The positive button must open the Wi-Fi settings, and still nothing is stored.
    Host.press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(entry).getNextStartedActivity().getAction());
    assertFalse(storage.isAnyAccountRegistered());
  }

  @Test
  public void scanningAStoredAccountOffersToReplaceIt() {
    // Same name and issuer as LINK but another secret, so scanning LINK finds a duplicate.
    storage.saveAccount(new Account("alice@example.com", 30, "GEZDGNBV", "SHA1", 6, "Example"));
    Activity main = open(null);
    scan(main, R.id.button_add_account, LINK);
    assertEquals(main.getString(R.string.account_already_registered_alert_message), Host.dialogMessage());
    Host.press(DialogInterface.BUTTON_POSITIVE);
    // Replacing keeps a single entry, which now holds the link's secret.
    assertEquals(1, storage.getAccounts().size());
    assertEquals("JBFHX9CSUMMI2IFV", storage.getAccounts().get(0).getSecret());
  }

  @Test
  public void linkAddsTheAccountWithOrWithoutStoredAccounts() {
    Activity front = open(LINK);
    assertTrue(front instanceof MainActivity);
    assertEquals("Example", storage.getAccounts().get(0).getIssuer());
    // A second link with another name, opened while an account is stored, is added beside the
    // first rather than replacing it.
    front = open(LINK.replace("alice", "bob"));
    assertTrue(front instanceof MainActivity);
    assertEquals(2, storage.getAccounts().size());
  }

  @Test
  public void malformedLinkGivesToast() {
    // The issuer parameter (Other) differs from the label prefix (Example); the test asserts only
    // the wrong_totp_uri toast and that the entry screen stays in front.
    Activity front = open("otpauth://totp/Example:alice?secret=ABC&issuer=Other");
    assertTrue(front instanceof EntryPointActivity);
    assertEquals(front.getString(R.string.wrong_totp_uri), ShadowToast.getTextOfLatestToast());
  }
}
