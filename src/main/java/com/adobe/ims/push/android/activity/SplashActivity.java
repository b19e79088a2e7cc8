/*
 * Launch screen that decides where the app starts. It starts crash reporting, moves stored data to
 * the multi-account layout if it is still in the one-account layout, and then sends the user on.
 * With no accounts it goes to EntryPointActivity. With accounts and a VIEW intent it goes to
 * MainActivity, passing on the intent's action and data. Otherwise it first loads notifications
 * for every Adobe account on a background task and opens MainActivity when that task ends.
 */
package com.adobe.ims.push.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.adobe.ims.push.android.BuildConfig;
import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.service.NotificationService;
import com.adobe.ims.push.android.service.StorageService;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Start Crashes in AppCenter.
    AppCenter.start(getApplication(), BuildConfig.APPCENTER_APP_ID, Crashes.class);

    StorageService storageService = new StorageService(this);
    // The migration runs before the account check so that the check sees data in the multi-account
    // layout.
    if (storageService.isOneAccountStorageVersion()) {
      storageService.migrateDataFromOneToMultipleAccountsVersion();
    }

    // The action is read once and copied onto the next intent so that the target screen receives
    // the same request.
    String lIntentAction = this.getIntent().getAction();
    //If there is at least one account registered on this device
    if (storageService.isAnyAccountRegistered()) {

      /* If the SplashActivity has been called by a URI that represents a pairing QR code then the
         action of the intent will be android.intent.action.VIEW so we just launch the
         MainActivity with the same action and URI data so that the pairing process can be
         started*/
      if (Intent.ACTION_VIEW.equals(lIntentAction)) {
        Intent lIntent = new Intent(this, MainActivity.class);
        lIntent.setAction(lIntentAction);
        lIntent.setData(this.getIntent().getData());
        startActivity(lIntent);
        finish();
      } else {
        // On this path the splash stays open until the background task opens MainActivity and
        // finishes it.
        getNotifications(storageService);
      }
    } else {
      // With no account, the original action and data are still forwarded so that the entry screen
      // can act on them.
      Intent lIntent = new Intent(this, EntryPointActivity.class);
      lIntent.setAction(lIntentAction);
      lIntent.setData(this.getIntent().getData());
      startActivity(lIntent);
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    MainApplication.setCurrentActivity(SplashActivity.class.toString());
  }

  @Override
  protected void onPause() {
    super.onPause();
    MainApplication.setCurrentActivity("");
  }

  /**
   * Executes the {@link AsyncTask} that gets and stores the notifications for all accounts
   * registered in the {@link StorageService} and then starts the {@link MainActivity}.
   *
   * @param storageService the {@link StorageService} from which the {@link Account}s are accessed.
   */
  public void getNotifications(StorageService storageService) {
    new GetNotificationsAsyncTask(this, storageService).execute();
  }

  /**
   * An {@link AsyncTask} used for getting notifications for all the
   * accounts registered in the {@link StorageService}.
   */
  private static class GetNotificationsAsyncTask extends AsyncTask<String, String, Boolean> {
    /**
     * A weak reference lets the activity be reclaimed while the task runs; onPostExecute checks
     * for that.
     */
    private WeakReference<Activity> activityWeakReference;
    private StorageService storageService;

    /**
     * Constructs an instance of {@link GetNotificationsAsyncTask}.
     *
     * @param activity       the {@link SplashActivity}.
     * @param storageService the {@link StorageService} that contains the {@link Account}s
     *                       corresponding to which notifications are retrieved.
     */
    GetNotificationsAsyncTask(Activity activity, StorageService storageService) {
      this.activityWeakReference = new WeakReference<>(activity);
      this.storageService = storageService;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
      // Runs on a background thread; only accounts for which isAdobeAccount is true are queried,
      // each with a new NotificationService.
      for (Account account : this.storageService.getAccounts()) {
        if (account.isAdobeAccount()) {
          NotificationService notificationService = new NotificationService();
          notificationService.storeNotifications(
              notificationService.getNotificationsForAccount(account));
        }
      }
      // Always returns true, so onPostExecute takes the same path whatever the fetches returned.
      return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      // If the activity has already been reclaimed, no navigation happens at all.
      if (activityWeakReference.get() != null) {
        Intent intent = new Intent(activityWeakReference.get(), MainActivity.class);
        activityWeakReference.get().startActivity(intent);
        activityWeakReference.get().finish();
      }
    }
  }
}
