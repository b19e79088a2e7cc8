/*
 * Drives the main screen through Robolectric: each test stores accounts, launches the splash
 * screen through Host, and then reads or operates the account cards, tabs, menus and dialogs.
 * Codes on the cards are checked against TimeOtpGenerator run on KEY at Host.now(). Time moves
 * only when the main looper is idled, so countdowns and code renewal are checked without real
 * waiting. Host.resetApp() and a fresh backend precede every test, and the backend is stopped
 * after it.
 */
package com.adobe.ims.push.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.adobe.ims.push.android.activity.EntryPointActivity;
import com.adobe.ims.push.android.activity.MainActivity;
import com.adobe.ims.push.android.activity.SplashActivity;
import com.adobe.ims.push.android.generator.TimeOtpGenerator;
import com.adobe.ims.push.android.intent.LoadingIntent;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.service.StorageService;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.pushbackend.PushBackend;

@RunWith(RobolectricTestRunner.class)
public class TotpTabTest {
  /** JBSWY3DPEHPK3PXP in Base32. */
  static final byte[] KEY = {0x48, 0x65, 0x6c, 0x6c, 0x6f, 0x21, (byte) 0xde, (byte) 0xad,
      (byte) 0xbe, (byte) 0xef};

  /**
   * Fields are built before setUp runs Host.resetApp(), so storage exists before the reset;
   * accounts are written through it only later, in open.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private final StorageService storage = new StorageService(context);
  /**
   * Both accounts use a 30 s period, 6 digits and SHA1; the tests tell them apart by id and by
   * issuer, and the issuer decides the logo visibility and the delete message asserted below.
   */
  private final Account alice = new Account("alice@example.com", 30, "JBSWY3DPEHPK3PXP", "SHA1", 6, "Example");
  private final Account bob = new Account("bob@example.com", 30, "GEZDGNBVGY3TQOJQ", "SHA1", 6, "Adobe ID");
  private final Host host = new Host();
  private PushBackend backend;

  @Before
  public void setUp() throws Exception {
    Host.resetApp();
    backend = Host.startBackend();
  }

  @After
  public void tearDown() {
    // Pairs with the start in setUp, so each test gets its own backend.
    backend.stop();
  }

  /**
   * Accounts are saved before the launch so they are in storage when the screens read them; the
   * cast holds only if launching the splash screen with stored accounts ends on MainActivity, and
   * otherwise throws ClassCastException.
   */
  private MainActivity open(Account... accounts) {
    for (Account account : accounts) {
      storage.saveAccount(account);
    }
    return (MainActivity) host.launch(new Intent(context, SplashActivity.class));
  }

  /**
   * getChildAt counts laid-out child views, not adapter positions, so position matches list order
   * only while the list is unscrolled and its children are in order; after a drag the test uses
   * findViewHolderForAdapterPosition instead.
   */
  private static View card(Activity main, int position) {
    return ((RecyclerView) main.findViewById(R.id.recycler_view_accounts)).getChildAt(position);
  }

  /**
   * Runs the default generator on KEY at Host.now() in whole seconds, zero-padded to six digits
   * (code 1234 gives 001234); it equals alice's card only if KEY holds her secret's bytes and the
   * default period, length and hash match her 30 s, 6 digits and SHA1.
   */
  static String expectedCode() {
    return String.format(Locale.ROOT, "%06d", new TimeOtpGenerator().generateCode(KEY, Host.now() / 1000));
  }

  /**
   * Idling the main looper advances the clock the app reads and runs every callback due in that
   * span, which is how the card timers fire here.
   */
  private static void tick(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void cardsShowRfc6238CodesThatTickAndRenew() {
    MainActivity main = open(alice, bob);
    View card = card(main, 0);
    assertEquals("alice@example.com", Host.text(card, R.id.account_text_view));
    assertEquals("Example", Host.text(card, R.id.issuer_text_view));
    assertEquals(View.INVISIBLE, card.findViewById(R.id.adobe_logo).getVisibility());
    assertEquals(View.VISIBLE, card(main, 1).findViewById(R.id.adobe_logo).getVisibility());
    String firstCode = expectedCode();
    assertEquals(firstCode, Host.text(card, R.id.totp_code_text_view));
    // At 65 s past the epoch, 65 % 30 = 5, so left is 25; tick(1) shows 24 s, and tick(24) lands
    // on 90 s, where 90 % 30 = 0, so the card reads 30 s rather than 0 s and shows the next
    // period's code; one more second gives 29 s.
    int left = 30 - (int) (Host.now() / 1000 % 30);
    assertEquals(left + " s", Host.text(card, R.id.timeRemaining));

    tick(1);
    assertEquals((left - 1) + " s", Host.text(card, R.id.timeRemaining));
    tick(left - 1);
    assertEquals("30 s", Host.text(card, R.id.timeRemaining));
    assertEquals(expectedCode(), Host.text(card, R.id.totp_code_text_view));
    assertTrue(!firstCode.equals(expectedCode()));
    tick(1);
    assertEquals("29 s", Host.text(card, R.id.timeRemaining));
  }

  @Test
  public void aScreenThatIsGoneNoLongerListens() {
    MainActivity main = open(alice);
    View card = card(main, 0);
    View addAccount = main.findViewById(R.id.button_add_account);
    // The card and button found before rotate belong to the old activity; its text staying fixed
    // while time moves shows its timer no longer updates it, while the new activity's card shows
    // the current countdown.
    MainActivity turned = (MainActivity) host.rotate();
    String shown = Host.text(card, R.id.timeRemaining);
    tick(2);
    assertEquals(shown, Host.text(card, R.id.timeRemaining));
    assertEquals((30 - (int) (Host.now() / 1000 % 30)) + " s", Host.text(card(turned, 0), R.id.timeRemaining));

    LoadingIntent loading = new LoadingIntent();
    loading.setVisibility(true);
    // LocalBroadcastManager.sendBroadcast queues delivery to the main thread, so results are read
    // after Host.settle(); only the new screen reacts and hides its add-account button, and the
    // old one's stays visible.
    LocalBroadcastManager.getInstance(context).sendBroadcast(loading);
    Host.settle();
    assertEquals(View.VISIBLE, addAccount.getVisibility());
    assertEquals(View.INVISIBLE, turned.findViewById(R.id.button_add_account).getVisibility());
  }

  @Test
  public void tabsFollowTapsAndSwipes() {
    MainActivity main = open(alice);
    TabLayout tabs = main.findViewById(R.id.tabs);
    ViewPager pager = main.findViewById(R.id.container);
    // Both directions are checked: selecting a tab moves the pager, and setting the pager's item
    // selects the matching tab.
    tabs.getTabAt(1).select();
    assertEquals(1, pager.getCurrentItem());
    pager.setCurrentItem(0);
    assertEquals(0, tabs.getSelectedTabPosition());
  }

  @Test
  public void aboutShowsVersionAndFourLinks() {
    MainActivity main = open(alice);
    // The version must read exactly 1.1.11; it is looked up from the decor view, the root of the
    // whole window.
    assertEquals("1.1.11", Host.text(main.getWindow().getDecorView(), R.id.version));
    for (int id : new int[]{R.id.terms_of_use, R.id.privacy_policy, R.id.third_party_notes, R.id.request_feedback}) {
      // The cast to Spanned throws if a view holds plain text; each of the four views must hold
      // exactly one URLSpan.
      Spanned link = (Spanned) ((TextView) main.findViewById(id)).getText();
      assertEquals(1, link.getSpans(0, link.length(), URLSpan.class).length);
    }
  }

  @Test
  public void codeIsCopiedByTapAndByMenu() {
    MainActivity main = open(alice);
    ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
    card(main, 0).findViewById(R.id.totp_code_text_view).performClick();
    assertEquals(expectedCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(main.getString(R.string.code_copied_message), ShadowToast.getTextOfLatestToast());

    // Clearing first means the next check can pass only if the menu path copied the code itself,
    // not the earlier tap.
    clipboard.clearPrimaryClip();
    Host.menu(card(main, 0), R.id.copy_code_to_clipboard);
    assertEquals(expectedCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void deleteAsksFirstWithTextForTheKindOfAccount() {
    MainActivity main = open(alice, bob);
    // Card 1 is bob and card 0 is alice, whose issuers select different messages; the negative
    // button leaves both accounts, so the later counts reflect only alice's deletion.
    Host.menu(card(main, 1), R.id.delete_account);
    assertEquals(main.getString(R.string.delete_account_alert_message_adobe_account), Host.dialogMessage());
    Host.press(AlertDialog.BUTTON_NEGATIVE);
    Host.menu(card(main, 0), R.id.delete_account);
    assertEquals(main.getString(R.string.delete_account_alert_message_non_adobe_account), Host.dialogMessage());
    Host.press(AlertDialog.BUTTON_POSITIVE);

    assertEquals(main.getString(R.string.account_deleted), ShadowToast.getTextOfLatestToast());
    // Deletion must reach both storage and the adapter on screen, leaving bob as the one account.
    assertEquals(1, storage.getAccounts().size());
    assertEquals("bob@example.com", storage.getAccounts().get(0).getId());
    assertEquals(1, main.getTotpFragment().getPresenter().getAdapter().getItemCount());
  }

  @Test
  public void onASecuredDeviceTheLastDeletionNeedsTheCredentialAndLeadsToEntry() {
    // Both the device and the keyguard are marked secure; with them set, deleting the last account
    // waits for the device credential.
    shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    MainActivity main = open(alice);
    Host.menu(card(main, 0), R.id.delete_account);
    Host.press(AlertDialog.BUTTON_POSITIVE);
    // Confirming the dialog alone does not delete: the account stays until the credential
    // activity, started for result, returns RESULT_OK.
    assertEquals(1, storage.getAccounts().size());

    ShadowActivity.IntentForResult credential = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, credential.intent.getAction());
    shadowOf(main).receiveResult(credential.intent, Activity.RESULT_OK, null);
    assertTrue(storage.getAccounts().isEmpty());
    // Once the last account is gone, the next started activity must be EntryPointActivity.
    assertTrue(host.follow() instanceof EntryPointActivity);
  }

  @Test
  public void draggedOrderIsKeptAfterAResume() {
    MainActivity main = open(alice, bob);
    // Leaving and returning before the drag checks that dragging still works on a paused and
    // resumed screen.
    host.homeAndBack();
    RecyclerView list = main.findViewById(R.id.recycler_view_accounts);
    View first = card(main, 0);
    View second = card(main, 1);
    long time = SystemClock.uptimeMillis();
    float x = first.getWidth() / 2f;
    // The press lands 10 px below the first card's top; the one-second idle that follows passes
    // the platform's long-press timeout before any MOVE is sent.
    list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, first.getTop() + 10, 0));
    tick(1);
    // Two moves, each one card height further down, timed after the idle; the UP at two heights
    // ends the drag below the second card.
    for (int move = 1; move <= 2; move++) {
      list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000 + move, MotionEvent.ACTION_MOVE, x,
          first.getTop() + 10 + move * second.getHeight(), 0));
    }
    list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, x,
        first.getTop() + 10 + 2 * second.getHeight(), 0));
    Host.settle();

    // The new order must be saved, not only shown: bob comes first in storage and on screen, and
    // tapping the moved card's code still copies it.
    assertEquals("bob@example.com", storage.getAccounts().get(0).getId());
    View top = list.findViewHolderForAdapterPosition(0).itemView;
    assertEquals("bob@example.com", Host.text(top, R.id.account_text_view));
    top.findViewById(R.id.totp_code_text_view).performClick();
    assertEquals(main.getString(R.string.code_copied_message), ShadowToast.getTextOfLatestToast());
  }
}
