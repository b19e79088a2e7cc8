/*
 * The host's part of a run, as Android plays it on a device: it points URL_BASE at the push
 * backend stand-in, lets the app settle (main looper and background tasks), starts each activity
 * and runs each service that the app asks for, and says which activity is in front.
 */
package com.adobe.ims.push.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stubs.pushbackend.PushBackend;

public class Host {
  private final List<Activity> mActivities = new ArrayList<>();

  /** Clears what the app keeps in static fields for the life of the process, as a new start does. */
  public static void resetApp() {
    MainApplication.getNotifications().clear();
    MainApplication.getNotificationsChronologicalOrder().clear();
    MainApplication.setCurrentActivity("");
    MainApplication.setDisplayedNotificationId("");
  }

  /**
   * The device's clock in milliseconds, which the app reads as System.currentTimeMillis(): the app
   * is instrumented (robolectric.properties) and its clock moves as the main looper's does.
   */
  public static long now() {
    return SystemClock.uptimeMillis();
  }

  /** Starts the push backend stand-in and points every URL_BASE entry at it. */
  public static PushBackend startBackend() throws IOException {
    PushBackend backend = new PushBackend();
    BuildConfig.URL_BASE.replaceAll((issuer, url) -> backend.getUrl());
    return backend;
  }

  /** Runs the main looper and waits for background tasks until neither has work left. */
  public static void settle() {
    ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    for (int quiet = 0; quiet < 3; ) {
      shadowOf(Looper.getMainLooper()).idle();
      boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
      quiet = busy ? 0 : quiet + 1;
      try {
        Thread.sleep(busy ? 20 : 5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Starts the activity for the intent, then each one it leads to; returns the one in front. */
  public Activity launch(Intent intent) {
    mActivities.add(Robolectric.buildActivity(componentClass(intent, Activity.class), intent).setup().get());
    return follow();
  }

  private static <T> Class<? extends T> componentClass(Intent intent, Class<T> kind) {
    try {
      return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Settles, and starts what the app asked for meanwhile; returns the activity in front. */
  public Activity follow() {
    settle();
    Intent next;
    while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      Robolectric.buildIntentService(componentClass(next, IntentService.class), next)
          .create().handleIntent().destroy();
      settle();
    }
    while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
      if (next.getComponent() != null
          && next.getComponent().getPackageName().equals(BuildConfig.APPLICATION_ID)) {
        return launch(next);
      }
    }
    return front();
  }

  /** The text of the view with that id under root. */
  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** Opens a card's menu and picks the item, as the user does. */
  public static void menu(View card, int itemId) {
    card.findViewById(R.id.more_options_menu).performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
  }

  /** Presses a button of the dialog in front and lets the app settle. */
  public static void press(int button) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    settle();
  }

  public static String dialogMessage() {
    return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
  }

  public Activity front() {
    for (int i = mActivities.size() - 1; i >= 0; i--) {
      if (!mActivities.get(i).isFinishing()) {
        return mActivities.get(i);
      }
    }
    return null;
  }
}
