/*
 * Handles the user's approve or decline tap from a sign-in notification on IntentService's worker
 * thread. It dismisses the system notification, drops expired requests, and otherwise posts the
 * answer over HTTP to the authentication endpoint of the account's issuer. Results are reported as
 * toasts, which showToastFromBackgroundThread hands to a Handler so they run on the thread that
 * built the service. The answered request is also removed from MainApplication's notification
 * store.
 */
package com.adobe.ims.push.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.adobe.ims.push.android.BuildConfig;
import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.auxiliary.HttpHelper;
import com.adobe.ims.push.android.auxiliary.PushEndpoint;
import com.adobe.ims.push.android.auxiliary.UserAnswer;
import com.adobe.ims.push.android.auxiliary.Utils;
import com.adobe.ims.push.android.intent.AuthenticationRequestServiceIntent;
import com.adobe.ims.push.android.model.Account;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import static com.adobe.ims.push.android.auxiliary.UserAnswer.ACCEPT;
import static com.adobe.ims.push.android.auxiliary.UserAnswer.REJECT;

public class AuthenticationRequestService extends IntentService {

    private static String TAG = "AuthenticationRequestIntentService";

    /**
     * One client shared by every instance of the service, so all answers reuse its connection
     * pool.
     */
    private static OkHttpClient sClient = new OkHttpClient();
    private Handler mHandler;

    public AuthenticationRequestService() {
        super(TAG);
        // Android constructs services on the main thread, so this Handler posts to the main
        // looper. Toasts need that looper, while onHandleIntent runs on a worker thread.
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            AuthenticationRequestServiceIntent authenticationRequestServiceIntent = new AuthenticationRequestServiceIntent(intent);

            // Dismissed first, so the system notification goes away whether the request turns out
            // expired, answered or failed.
            NotificationService.closeNotification(getApplicationContext(), authenticationRequestServiceIntent.getNotificationId(), authenticationRequestServiceIntent.getCreatedAt());

            // An expired request sends nothing to the server, and its toast appears only when the
            // app is in background.
            if (authenticationRequestServiceIntent.requestExpired()) {
                if (NavigationService.appIsInBackground()) {
                    showToastFromBackgroundThread(getString(R.string.login_expired_message));
                }
            } else {
                try {
                    UserAnswer userAnswer = authenticationRequestServiceIntent.userApproved() ? ACCEPT : REJECT;
                    sendAuthenticationResponse(userAnswer, authenticationRequestServiceIntent.getNotificationId(), authenticationRequestServiceIntent.getAccount());
                } catch (IOException e) {
                    showToastFromBackgroundThread(getString(R.string.login_error_message));
                    Utils.logStacktraceIfDebuggable(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the URL from the issuer's base URL, then the endpoint path, then the notification id,
     * and posts the answer's string form. Throws IOException when the call cannot complete; an
     * HTTP error status instead yields an error toast.
     */
    void sendAuthenticationResponse(UserAnswer userAnswer, String notificationId, Account account) throws IOException {
        String urlBase = BuildConfig.URL_BASE.get(account.getIssuer());
        String url = PushEndpoint.Authentication.getUrl(urlBase) + notificationId;
        Response response = sClient.newCall(HttpHelper.buildPostRequest(userAnswer.toString(), url, account, notificationId + userAnswer)).execute();
        // Closing only releases the body, so the status code read below stays available.
        response.close();
        // The request is dropped from the local store whatever status the server returned.
        removeAnsweredNotification(notificationId);
        if (!response.isSuccessful()) {
            showToastFromBackgroundThread(getString(R.string.login_error_message));
        } else {
            // A successful answer shows its approved or declined toast only when the app is in
            // background.
            if (NavigationService.appIsInBackground()) {
                String message = ACCEPT.equals(userAnswer) ? getString(R.string.login_approved_message) : getString(R.string.login_declined_message);
                showToastFromBackgroundThread(message);
            }
        }
    }

    private void showToastFromBackgroundThread(String message) {
        mHandler.post(() -> PopUpService.showToast(getApplicationContext(), message));
    }

    private static void removeAnsweredNotification(String notificationId) {
        MainApplication.removeNotification(notificationId);
    }
}
