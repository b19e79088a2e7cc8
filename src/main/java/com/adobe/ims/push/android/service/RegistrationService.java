/*
 * Sends account registration and unregistration requests to the push backend on background
 * AsyncTasks that share one static OkHttpClient. Registration posts the device's Firebase token,
 * the push cloud name and the locale. It stores the account after a 2xx reply and broadcasts
 * LoadingIntent visibility before and after the call. On success it opens PairingActivity with the
 * account and finishes the calling activity; otherwise it shows an error toast and, inside
 * MainActivity, refreshes the account list.
 */
package com.adobe.ims.push.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.adobe.ims.push.android.BuildConfig;
import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.activity.MainActivity;
import com.adobe.ims.push.android.activity.PairingActivity;
import com.adobe.ims.push.android.auxiliary.HttpHelper;
import com.adobe.ims.push.android.auxiliary.PushEndpoint;
import com.adobe.ims.push.android.auxiliary.Utils;
import com.adobe.ims.push.android.intent.LoadingIntent;
import com.adobe.ims.push.android.model.Account;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Registers and unregisters accounts at the push backend.
 */
public class RegistrationService {
    /**
     * Key under which onPostExecute puts the registered Account into the intent that opens
     * PairingActivity.
     */
    public static final String EXTRA_REGISTERED_ACCOUNT = "INTENT_ACCOUNT";
    private static final String TAG = "RegistrationService";
    /**
     * One static client is shared by every task of both kinds, so all backend calls go through the
     * same connection pool.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    private Activity mActivity;
    private Context mContext;

    public RegistrationService(Context context, Activity activity) {
        mActivity = activity;
        mContext = context;
    }

    /**
     * Register accounts.
     */
    public void registerAccount(Account account) {
        // A new task is built per call because an AsyncTask instance can be executed only once;
        // its StorageService and broadcast manager come from the context given at construction.
        new RegisterAsyncTask(account, mActivity, new StorageService(mContext), LocalBroadcastManager.getInstance(mContext)).execute();
    }

    /**
     * Unregister account.
     *
     * @param account Account
     */
    public void unregisterAccount(Account account) {
        // Unlike registration, this sends no loading broadcasts, changes no storage and reports
        // nothing back to the screen.
        new UnregisterAsyncTask(account).execute();
    }

    private static class UnregisterAsyncTask extends AsyncTask<String, String, Boolean> {

        Account account;

        UnregisterAsyncTask(Account account) {
            this.account = account;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The backend base URL is picked by the account's issuer, so accounts of different
            // issuers reach different servers.
            String urlBase = BuildConfig.URL_BASE.get(account.getIssuer());

            try {
                // The request has no body and carries the account id where registration passes the
                // push token; the response is closed unread and any failure is only logged.
                sClient.newCall(HttpHelper.buildPostRequest(
                        null,
                        PushEndpoint.Unregister.getUrl(urlBase),
                        account,
                        account.getId()
                ))
                        .execute().close();
            } catch (Exception e) {
                Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(e));
            }
            return false;
        }
    }

    /**
     * AsyncTask to register the account and save it on success.
     */
    private static class RegisterAsyncTask extends AsyncTask<String, String, Boolean> {
        /**
         * Held weakly so a pending task does not keep a closed screen in memory; onPostExecute
         * skips all UI work once the reference is cleared.
         */
        private WeakReference<Activity> activity;
        private Account account;
        private StorageService storageService;
        private LocalBroadcastManager localBroadcastManager;

        RegisterAsyncTask(Account account, Activity activity, StorageService storageService, LocalBroadcastManager localBroadcastManager) {
            this.activity = new WeakReference<>(activity);
            this.account = account;
            this.storageService = storageService;
            this.localBroadcastManager = localBroadcastManager;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and shows the progress UI that
            // onPostExecute hides again.
            LoadingIntent loadingIntent = new LoadingIntent();
            loadingIntent.setVisibility(true);
            localBroadcastManager.sendBroadcast(loadingIntent);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String urlBase = BuildConfig.URL_BASE.get(account.getIssuer());

            try {
                //send the device token to server
                JSONObject parameters = new JSONObject();
                // The token is read here for the body and read again below as the request's last
                // argument, in two separate calls.
                parameters.put("id", FirebaseInstanceId.getInstance().getToken());
                parameters.put("pushCloud", "FCM");
                // Sent in Locale.toString form, so a device set to US English sends "en_US".
                parameters.put("locale", Locale.getDefault().toString());

                Response response = sClient.newCall(HttpHelper.buildPostRequest(
                        parameters.toString(),
                        PushEndpoint.Registration.getUrl(urlBase),
                        account,
                        FirebaseInstanceId.getInstance().getToken()
                ))
                        .execute();
                // The body is not read, so it is closed at once and its connection goes back to
                // the pool.
                response.close();

                // The account is persisted only after a 2xx response, so a failed registration
                // leaves storage unchanged; an account registered again is not stored twice.
                if (response.isSuccessful()) {
                    if (!storageService.isAccountRegistered(account)) storageService.saveAccount(account);
                    // The literal true is boxed through Boolean.valueOf to Boolean.TRUE, which the
                    // identity check in onPostExecute depends on.
                    return true;
                }
            } catch (Exception e) {
                Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(e));
            }

            // Reached on a non-2xx status or on any exception, including one thrown while building
            // the JSON or the request.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            LoadingIntent loadingIntent = new LoadingIntent();
            loadingIntent.setVisibility(false);
            localBroadcastManager.sendBroadcast(loadingIntent);

            if (success == Boolean.TRUE) {
                if (activity.get() != null) {
                    Intent intent = new Intent(activity.get(), PairingActivity.class);
                    intent.putExtra(EXTRA_REGISTERED_ACCOUNT, account);
                    activity.get().startActivity(intent);
                    // Finishing right after the start removes the current screen from the back
                    // stack, so Back goes past it.
                    activity.get().finish();
                }
            } else {
                if (activity.get() != null) {
                    PopUpService.showToast(
                            activity.get().getApplicationContext(),
                            activity.get().getString(R.string.registration_error)
                    );
                    // Only MainActivity has the TOTP fragment; its presenter's adapter is rebuilt
                    // first, then the fragment's shown list is set.
                    if (activity.get() instanceof MainActivity) {
                        ((MainActivity) activity.get()).getTotpFragment().getPresenter().setAccountsAdapter();
                        ((MainActivity) activity.get()).getTotpFragment().setDisplayedListOfAccounts();
                    }
                }
            }
        }
    }

}
