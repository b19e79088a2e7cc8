/*
 * Tests the cold start from the launcher. With no stored accounts the app lands on
 * EntryPointActivity with crash reporting configured and enabled. When data is left under the
 * older single-account SecurePreferences keys, it is turned into a stored Account, and
 * MainActivity opens.
 */
package com.adobe.ims.push.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adobe.ims.push.android.activity.EntryPointActivity;
import com.adobe.ims.push.android.activity.MainActivity;
import com.adobe.ims.push.android.activity.SplashActivity;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.service.StorageService;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.pushbackend.PushBackend;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  private final Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);

  @Before
  public void setUp() {
    Host.resetApp();
  }

  @Test
  public void withoutAccountsTheEntryScreenOpensWithCrashReportingStarted() {
    // Reaching the entry screen also requires crash reporting to be configured and enabled by the
    // launch.
    assertTrue(new Host().launch(launcher) instanceof EntryPointActivity);
    assertTrue(AppCenter.isConfigured());
    assertTrue(Crashes.isEnabled().get());
  }

  @Test
  public void oldOneAccountDataIsMigratedFirst() throws Exception {
    PushBackend backend = Host.startBackend();
    // Only the flag, user id, secret and period are written; the assertions show the migration
    // fills in the issuer, SHA1 and 6 digits while keeping the period of 60.
    SecurePreferences.setValue(StorageService.OneAccountKeyAliases.REGISTERED, true);
    SecurePreferences.setValue(StorageService.OneAccountKeyAliases.USER_ID, "carol@example.com");
    SecurePreferences.setValue(StorageService.OneAccountKeyAliases.TOTP_KEY, "JBSWY3DPEHPK3PXP");
    SecurePreferences.setValue(StorageService.OneAccountKeyAliases.PERIOD, 60);

    assertTrue(new Host().launch(launcher) instanceof MainActivity);

    Account account = new StorageService(RuntimeEnvironment.getApplication()).getAccounts().get(0);
    // toString gives name/issuer, so this checks both the migrated name and the issuer the
    // migration assigned.
    assertEquals("carol@example.com/Adobe ID", account.toString());
    assertEquals("SHA1", account.getAlgorithm());
    assertEquals(60, account.getPeriod());
    assertEquals(6, account.getDigits());
    // After the launch the old REGISTERED flag must read false; the default of false also covers
    // the key being removed.
    assertFalse(SecurePreferences.getBooleanValue(StorageService.OneAccountKeyAliases.REGISTERED, false));
    backend.stop();
  }
}
