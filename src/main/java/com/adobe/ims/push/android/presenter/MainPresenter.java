/*
 * Backs the main screen. It owns the AddAccountPresenter that TotpPresenter reuses, adds accounts
 * from otpauth URIs delivered with ACTION_VIEW, and forwards camera request codes to that
 * presenter. It also opens the newest pending authentication request. StorageService and the
 * add-account presenter are created before the intent is handled because the URI path uses both.
 */
package com.adobe.ims.push.android.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.activity.MainActivity;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.model.AuthenticationRequest;
import com.adobe.ims.push.android.model.TotpUriData;
import com.adobe.ims.push.android.service.NavigationService;
import com.adobe.ims.push.android.service.NotificationService;
import com.adobe.ims.push.android.service.PopUpService;
import com.adobe.ims.push.android.service.StorageService;

public class MainPresenter
{

    private MainActivity mActivity;

    private StorageService mStorageService;

    private AddAccountPresenter mAddAccountPresenter;

    public MainPresenter(MainActivity activity)
    {
        mActivity = activity;
        mStorageService = new StorageService( mActivity );
        // Created without a view; TotpPresenter later binds the fragment's add button through
        // getAddAccountPresenter().setAddAccountView.
        setAddAccountPresenter(new AddAccountPresenter(activity));

        String action = this.mActivity.getIntent().getAction();

        if ((action != null) && (action.equals(Intent.ACTION_VIEW)))
        {
            // Selects the pager's first page before the account is added.
            this.mActivity.getViewPager().setCurrentItem( 0 );

            Uri totpUri = this.mActivity.getIntent().getData();
            try
            {
                // A missing URI becomes an empty string instead of null.
                TotpUriData totpUriData = new TotpUriData( totpUri == null ? "" : totpUri.toString() );
                final Account account = new Account(
                        totpUriData.getAccount(), totpUriData.getPeriod(), totpUriData.getSecret(), totpUriData.getAlgorithm(), totpUriData.getDigits(), totpUriData.getIssuer() );

                // Same duplicate rule as a scan: the stored copy is replaced only after the user
                // confirms the dialog.
                if ( mStorageService.isAccountRegistered( account ) )
                {
                    PopUpService.showAccountAlreadyRegisteredAccount( this.mActivity, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            mStorageService.removeAccount( account );
                            mAddAccountPresenter.addAccount(account);
                        }
                    } );
                }
                else
                {
                    mAddAccountPresenter.addAccount( account );
                }
            }
            catch (TotpUriData.QrCodeException e)
            {
                PopUpService.showToast( this.mActivity, this.mActivity.getString( R.string.wrong_totp_uri ) );
            }
        }
    }

    public void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if ( requestCode == AddAccountPresenter.REQUEST_CAMERA )
        {
            mAddAccountPresenter.onRequestCameraPermissionResult(grantResults);
        }
    }

    /**
     * Any later forwarded permission or scan result goes to whichever presenter was set last.
     */
    public void setAddAccountPresenter(AddAccountPresenter addAccountPresenter)
    {
        mAddAccountPresenter = addAccountPresenter;
    }

    public AddAccountPresenter getAddAccountPresenter()
    {
       return mAddAccountPresenter;
    }

    public void displayAuthenticationRequest()
    {
        NotificationService notificationService = new NotificationService();

        // Only the most recent notification is considered; any older ones are not handled here.
        final AuthenticationRequest currentAuthRequest = notificationService.getMostRecentNotification();

        if ( currentAuthRequest != null )
        {
            // The notification is closed even when no screen is opened for it.
            NotificationService.closeNotification( mActivity.getApplicationContext(), currentAuthRequest.getNotificationId(), currentAuthRequest.getCreatedAt() );

            // Skips the request whose id AuthenticationRequestPresenter recorded as already
            // displayed.
            if (! MainApplication.getDisplayedNotificationId().equals( currentAuthRequest.getNotificationId() ) )
            {
                Account account = mStorageService.getAccount( currentAuthRequest.getUsername(), currentAuthRequest.getIssuer() );
                // If no stored account matches the request's username and issuer, nothing is
                // opened, and the notification stays closed.
                if ( account != null )
                {
                    NavigationService.goToAuthenticationRequestScreen(mActivity, currentAuthRequest, account, false);
                }
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( requestCode == AddAccountPresenter.REQUEST_CAMERA )
        {
            mAddAccountPresenter.onQrCodeScanned( resultCode, data );
        }
    }

}
