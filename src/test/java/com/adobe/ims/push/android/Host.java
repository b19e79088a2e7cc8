/*
 * The host's part of a run, as Android plays it on a device: it points URL_BASE at the push
 * backend stand-in, lets the app settle (main looper and background tasks), starts each activity
 * and runs each service that the app asks for, pauses, stops and destroys activities as the front
 * changes, and says which activity is in front.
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stubs.pushbackend.PushBackend;

public class Host {
  private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
  /** The activity in front; every other one that is not destroyed is stopped. */
  private ActivityController<? extends Activity> mResumed;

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

  /**
   * Starts the activity for the intent, then each one it leads to; returns the one in front. The
   * one that leaves the front is paused, and stopped once the new one is resumed. As on a device,
   * launch through resume and the first layout are one main-thread message: a result that a
   * background task posts meanwhile waits for it.
   */
  public Activity launch(Intent intent) {
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity(componentClass(intent, Activity.class), intent);
    ActivityController<? extends Activity> left = mResumed;
    synchronized (Looper.getMainLooper().getQueue()) {
      if (left != null) {
        left.pause();
      }
      controller.setup();
    }
    mActivities.add(controller);
    mResumed = controller;
    if (left != null) {
      left.stop();
    }
    return follow();
  }

  /** The user goes Home and comes back: the activity in front is paused and stopped, then resumed. */
  public void homeAndBack() {
    mResumed.pause().stop().restart().resume();
    settle();
  }

  /** The device turns: the activity in front is destroyed and made again from its saved state. */
  public Activity rotate() {
    mResumed.recreate();
    settle();
    return front();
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
    for (Iterator<ActivityController<? extends Activity>> it = mActivities.iterator(); it.hasNext(); ) {
      ActivityController<? extends Activity> controller = it.next();
      if (controller.get().isFinishing()) {
        if (controller == mResumed) {
          controller.pause().stop();
          mResumed = null;
        }
        controller.destroy();
        it.remove();
      }
    }
    if (mResumed == null && !mActivities.isEmpty()) {
      mResumed = mActivities.get(mActivities.size() - 1).restart().resume();
      settle();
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
    return mResumed == null ? null : mResumed.get();
  }
}
