/*
 * Keeps the app-wide, in-memory store of pending authentication requests, along with which screen
 * is in front and which request is on display. Every request is held twice: once in a map keyed by
 * notification id for lookup, and once in a set sorted by creation time for expiry checks. Both
 * collections and the two strings are static, so all activities and services share one copy for
 * the life of the process. Adding and removing must go through the methods here so the map and the
 * set stay in step.
 */
package com.adobe.ims.push.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.adobe.ims.push.android.auxiliary.Utils;
import com.adobe.ims.push.android.model.AuthenticationRequest;
import com.adobe.ims.push.android.service.NotificationService;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

public class MainApplication extends Application {
  private static final String TAG = "MainApplication";
  /**
   * Ordered by getCreatedAt, then by notification id, so two requests with the same creation time
   * are both kept, as they are in the map.
   */
  static SortedSet<AuthenticationRequest> sNotificationsChronologicalOrder;
  static Map<String, AuthenticationRequest> sNotifications;
  /**
   * Volatile so a value written on one thread is seen by other threads; activities set it in
   * onResume and reset it to "" in onPause.
   */
  private static volatile String sCurrentActivity = "";
  private static String sDisplayedNotificationId = "";

  static {
    // Oldest first, so first() is the oldest request and last() is the newest one.
    Comparator<AuthenticationRequest> lComparator = (left, right) ->
        left.getCreatedAt() != right.getCreatedAt()
            ? Long.compare(left.getCreatedAt(), right.getCreatedAt())
            : String.valueOf(left.getNotificationId()).compareTo(String.valueOf(right.getNotificationId()));
    // The synchronized wrappers guard each single call; a sequence of calls or an iteration holds
    // the collection's own lock.
    sNotificationsChronologicalOrder =
        Collections.synchronizedSortedSet(new TreeSet<>(lComparator));
    sNotifications = Collections.synchronizedMap(new HashMap<>());
  }

  public static void setCurrentActivity(String activity) {
    sCurrentActivity = activity;
  }

  public static String getCurrentActivity() {
    return sCurrentActivity;
  }

  public static String getDisplayedNotificationId() {
    return sDisplayedNotificationId;
  }

  public static void setDisplayedNotificationId(String id) {
    sDisplayedNotificationId = id;
  }

  public static AuthenticationRequest getNotification(String uuid) {
    return sNotifications.get(uuid);
  }

  /**
   * Returns the live shared set, not a copy; changes made through it are not mirrored in the map.
   */
  public static SortedSet<AuthenticationRequest> getNotificationsChronologicalOrder() {
    return sNotificationsChronologicalOrder;
  }

  /**
   * Returns the live shared map, not a copy.
   */
  public static Map<String, AuthenticationRequest> getNotifications() {
    return sNotifications;
  }

  /**
   * The map entry for this id is replaced by the new one, and the set entry is added under the
   * request's creation time.
   */
  public static void addNotification(AuthenticationRequest notification) {
    sNotifications.put(notification.getNotificationId(), notification);
    sNotificationsChronologicalOrder.add(notification);
  }

  public static void addNotifications(JSONArray notifications) {
    try {
      // A malformed element ends the loop at that point: requests already added stay stored and
      // the rest are skipped, with the error only logged.
      for (int i = 0; i < notifications.length(); i++)
        addNotification(new AuthenticationRequest(notifications.getJSONObject(i)));
    } catch (JSONException exception) {
      Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(exception));
    }
  }

  public static void removeNotification(String id) {
    // Uses the instance removed from the map to remove from the set; an id that is not stored
    // leaves both collections unchanged.
    if (!sNotifications.isEmpty()) {
      AuthenticationRequest lNotification = sNotifications.remove(id);
      if (lNotification != null)
        sNotificationsChronologicalOrder.remove(lNotification);
    }
  }

  public static void removeExpiredNotifications(Context context) {
    // A request counts as expired when the time since creation is strictly greater than its
    // lifetime, both in milliseconds. Example: created at 1000 with lifetime 30000 is expired at
    // 31001 but not at 31000.
    // The set's lock is held throughout, so a request added or removed on another thread waits
    // for the purge instead of breaking its iteration.
    synchronized (sNotificationsChronologicalOrder) {
      if (!sNotificationsChronologicalOrder.isEmpty()) {
        /* Remove all the notifications from the notification manager and from both the ordered set
           and map that hold the stored notifications only if the most recent one has expired,
           otherwise remove the expired ones one by one. */
        if ((System.currentTimeMillis() - sNotificationsChronologicalOrder.last().getCreatedAt())
                > sNotificationsChronologicalOrder.last().getLifetime()) {
          /* The most recent request has expired so clear the notification storage and close the
             notifications (if they are displayed). */
          for (AuthenticationRequest authenticationRequest : sNotificationsChronologicalOrder) {
            // Each request's id and creation time are passed so that any notification shown for it
            // is closed before the storage is cleared.
            NotificationService.closeNotification(context,
                authenticationRequest.getNotificationId(),
                authenticationRequest.getCreatedAt());
          }
          // Both collections are cleared together so that no id remains in one without the other.
          sNotificationsChronologicalOrder.clear();
          sNotifications.clear();

        } else {
          /* Only some of them expired, so close the expired ones and remove them from the
             notification storage. */
          Iterator<AuthenticationRequest> iterator = sNotificationsChronologicalOrder.iterator();
          while (iterator.hasNext()) {

            AuthenticationRequest notification = iterator.next();
            if ((System.currentTimeMillis() - notification.getCreatedAt()) > notification.getLifetime()) {
              NotificationService.closeNotification(context,
                  notification.getNotificationId(),
                  notification.getCreatedAt());
              sNotifications.remove(notification.getNotificationId());
              // Removing through the iterator is what allows the set to shrink during the loop;
              // calling remove on the set here would break the iteration.
              iterator.remove();
            }
          }
        }
      }
    }
  }
}
