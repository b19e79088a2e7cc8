/*
 * Receives Firebase push messages about sign-in requests and turns each into either a system
 * notification or a direct jump to the request screen. For a message naming a stored account, it
 * fetches that account's pending requests from the server and stores them in MainApplication. It
 * then looks the new request up there by id, and the request screen and the notification's tap
 * targets are built only when that lookup succeeds. A posted notification is keyed by the request
 * id as tag and the creation time cast to int as id. closeNotification cancels with the same pair,
 * so both must keep that key.
 */
package com.adobe.ims.push.android.service;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.adobe.ims.push.android.BuildConfig;
import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.auxiliary.HttpHelper;
import com.adobe.ims.push.android.auxiliary.PushEndpoint;
import com.adobe.ims.push.android.auxiliary.UserAnswer;
import com.adobe.ims.push.android.auxiliary.Utils;
import com.adobe.ims.push.android.intent.AuthenticationRequestActivityIntent;
import com.adobe.ims.push.android.intent.AuthenticationRequestServiceIntent;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.model.AuthenticationRequest;
import com.adobe.ims.push.android.model.FirebaseNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.adobe.ims.push.android.auxiliary.UserAnswer.ACCEPT;
import static com.adobe.ims.push.android.auxiliary.UserAnswer.REJECT;

public class NotificationService extends FirebaseMessagingService {

    private static final String TAG = "NotificationService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The request arrives as JSON under the data key default, and messages for accounts not
        // stored here are ignored.
        String jsonPayload = remoteMessage.getData().get("default");
        try {
            FirebaseNotification firebaseNotification = new FirebaseNotification(new JSONObject(jsonPayload));
            StorageService storageService = new StorageService(getApplicationContext());
            Account account = storageService.getAccount(firebaseNotification.getUsername(), firebaseNotification.getIssuer());
            if (account != null) {
                // The server fetch blocks, which Firebase allows because it calls
                // onMessageReceived off the main thread. It must finish before the lookups below,
                // which read the stored requests.
                storeNotifications(getNotificationsForAccount(account));
                // In background the user gets a notification. In foreground the screen opens at
                // once, with sound and vibration, but only when the request was among those
                // fetched.
                if (NavigationService.appIsInBackground()) {
                    sendLocalNotification(firebaseNotification, account);
                } else {
                    AuthenticationRequest authenticationRequest = MainApplication.getNotification(firebaseNotification.getNotificationId());
                    if (authenticationRequest != null) {
                        NavigationService.goToAuthenticationRequestScreen(this, authenticationRequest, account, true);
                    }
                }
            }
        } catch (JSONException e) {
            Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Tapping the notification body opens the request screen. When the device is locked, the yes
     * and no actions open that screen with APPROVE or DECLINE. When it is unlocked, they start
     * AuthenticationRequestService and answer without opening the app. Nothing is posted if any
     * intent is null, and any exception is logged and swallowed.
     */
    private void sendLocalNotification(FirebaseNotification firebaseNotification, Account account) {
        try {
            PendingIntent clickIntent = buildPendingIntentActivity(AuthenticationRequestActivityIntent.Action.OPEN, firebaseNotification, account);
            PendingIntent yesIntent;
            PendingIntent noIntent;
            KeyguardManager myKM = getSystemService(KeyguardManager.class);

            if (myKM != null && myKM.isDeviceLocked()) {
                yesIntent = buildPendingIntentActivity(AuthenticationRequestActivityIntent.Action.APPROVE, firebaseNotification, account);
                noIntent = buildPendingIntentActivity(AuthenticationRequestActivityIntent.Action.DECLINE, firebaseNotification, account);
            } else {
                yesIntent = buildPendingIntentService(ACCEPT, firebaseNotification, account);
                noIntent = buildPendingIntentService(REJECT, firebaseNotification, account);
            }

            if (clickIntent != null && yesIntent != null && noIntent != null) {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder;

                // From Android O a notification needs a channel. Creating a channel whose id
                // already exists only updates its name, so this can run for each message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel("notification_channel", "Adobe Sign-In Requests", NotificationManager.IMPORTANCE_HIGH);
                    channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    channel.enableVibration(true);
                    if (manager != null) {
                        manager.createNotificationChannel(channel);
                    }

                    notificationBuilder = new NotificationCompat.Builder(this, "notification_channel");
                } else {
                    // Before O the builder takes no channel id, so the priority and vibration
                    // pattern set below govern the alert.
                    notificationBuilder = new NotificationCompat.Builder(this);
                }

                notificationBuilder
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setContentTitle(getString(R.string.notification_title))
                        .setContentText(getString(R.string.notification_body))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(defaultSoundUri)
                        .setContentIntent(clickIntent)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setVibrate(new long[]{0, 1000})
                        .addAction(R.drawable.ic_check_black, getString(R.string.notification_yes_button), yesIntent)
                        .addAction(R.drawable.ic_clear_black, getString(R.string.notification_no_button), noIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Casting the long creation time to int keeps its low 32 bits, so 4294967297
                    // becomes 1. closeNotification applies the same cast, so its cancel matches
                    // this notify.
                    notificationManager.notify(firebaseNotification.getNotificationId(), (int) firebaseNotification.getCreatedAt(), notificationBuilder.build());
                }
            }
        } catch (Exception exception) {
            Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(exception));
        }
    }

    /**
     * Wraps an AuthenticationRequestServiceIntent carrying the request id, creation time,
     * lifetime, account and answer. The request code is the creation time cast to int.
     * FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras.
     */
    PendingIntent buildPendingIntentService(UserAnswer userAnswer, FirebaseNotification firebaseNotification, Account account) {
        AuthenticationRequestServiceIntent authenticationRequestServiceIntent = new AuthenticationRequestServiceIntent(this, firebaseNotification.getNotificationId(), firebaseNotification.getCreatedAt(), firebaseNotification.getLifetime(), account, userAnswer);
        return PendingIntent.getService(this, (int) firebaseNotification.getCreatedAt(), authenticationRequestServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when the store is empty or lacks this request id, so callers must check the
     * result. FLAG_ONE_SHOT lets the returned intent be sent only once.
     */
    PendingIntent buildPendingIntentActivity(AuthenticationRequestActivityIntent.Action action, FirebaseNotification firebaseNotification, Account account) {
        if (MainApplication.getNotifications().isEmpty()) {
            return null;
        }

        long createdAt = firebaseNotification.getCreatedAt();
        AuthenticationRequest authenticationRequest = MainApplication.getNotification(firebaseNotification.getNotificationId());

        if (authenticationRequest == null) {
            return null;
        }

        Intent intent = new AuthenticationRequestActivityIntent(this, authenticationRequest, account, action);
        return PendingIntent.getActivity(this, (int) createdAt, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Fetches the account's pending requests with a GET to the issuer's notifications endpoint.
     * Returns an empty array when the status is not successful, when the body is null, or when an
     * IOException or JSONException occurs. try-with-resources closes the response in every case.
     * The call blocks, so it must run off the main thread.
     */
    public JSONArray getNotificationsForAccount(Account account) {
        OkHttpClient client = new OkHttpClient();
        JSONArray jsonArray = new JSONArray();
        String urlBase = BuildConfig.URL_BASE.get(account.getIssuer());
        String url = PushEndpoint.GetNotifications.getUrl(urlBase);
        Request request = HttpHelper.buildGetRequest(url, account, account.getId());

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                jsonArray = new JSONArray(response.body().string());
            }
        } catch (IOException | JSONException e) {
            Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(e));
        }

        return jsonArray;
    }

    public void storeNotifications(JSONArray notifications) {
        MainApplication.addNotifications(notifications);
    }

    /**
     * Returns null for an empty set, and otherwise the last element under the set's own ordering.
     */
    public AuthenticationRequest getMostRecentNotification() {
        // One hold of the set's lock, so that no removal comes between isEmpty and last.
        synchronized (MainApplication.getNotificationsChronologicalOrder()) {
            if (MainApplication.getNotificationsChronologicalOrder().isEmpty()) {
                return null;
            }

            return MainApplication.getNotificationsChronologicalOrder().last();
        }
    }

    /**
     * Cancels the notification posted with the request id as tag and the creation time truncated
     * to int as id, matching the notify call. A pair that matches nothing posted does nothing.
     */
    public static void closeNotification(Context context, String notificationId, long createdAt) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        int intDate = (int) createdAt;

        if (notificationManager != null) {
            notificationManager.cancel(notificationId, intDate);
        }
    }
}
