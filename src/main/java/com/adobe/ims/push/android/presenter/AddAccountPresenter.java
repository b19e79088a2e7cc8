/*
 * Drives adding a TOTP account from a scanned QR code. A click on the add-account view asks for
 * camera permission. The host activity forwards the permission result to
 * onRequestCameraPermissionResult, which starts the scanner, and then forwards the scan result to
 * onQrCodeScanned. The scanned text is parsed into TotpUriData, built into an Account, checked
 * against StorageService for duplicates and passed to addAccount. addAccount either hands the
 * account to RegistrationService or saves it locally and restarts MainActivity.
 */
package com.adobe.ims.push.android.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.activity.CapturePortraitActivity;
import com.adobe.ims.push.android.activity.MainActivity;
import com.adobe.ims.push.android.auxiliary.Utils;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.model.TotpUriData;
import com.adobe.ims.push.android.service.InternetService;
import com.adobe.ims.push.android.service.PopUpService;
import com.adobe.ims.push.android.service.RegistrationService;
import com.adobe.ims.push.android.service.StorageService;

public class AddAccountPresenter
{

    private static final String TAG = "AddAccountPresenter";

    /**
     * Serves as the request code for both the camera permission request and the scanner's
     * startActivityForResult, so hosts route both callbacks by comparing against this one value.
     */
    public static final int REQUEST_CAMERA = 20;

    private Activity mActivity;

    private StorageService mStorageService;


    public AddAccountPresenter(AppCompatActivity mActivity)
    {
        this.mActivity = mActivity;
        // One StorageService is shared by the duplicate check, the removal of an old copy and the
        // local save.
        mStorageService = new StorageService(mActivity);
    }

    public AddAccountPresenter(AppCompatActivity mActivity, View addAccountView)
    {
        this(mActivity);
        setAddAccountView(addAccountView);
    }

    public void setAddAccountView(View addAccountView)
    {
        // Replaces any listener already on the view; TotpPresenter calls this again later to bind
        // the fragment's own add button.
        addAccountView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The answer arrives in the activity's permission callback, not here, so the host
                // must pass it on to onRequestCameraPermissionResult.
                ActivityCompat.requestPermissions( mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        });
    }

    private void takePicture()
    {
        Intent intent = new Intent( mActivity, CapturePortraitActivity.class);
        // History saving and the beep are turned off; the scanned text comes back in the
        // "SCAN_RESULT" extra that onQrCodeScanned reads.
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SAVE_HISTORY", false);
        intent.putExtra("BEEP_ENABLED", false);
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onRequestCameraPermissionResult(@NonNull int[] grantResults)
    {
        // Only the first entry is checked because exactly one permission was requested; an empty
        // array from an interrupted request is treated as a denial.
        if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) )
        {
            // Permission granted
            takePicture();
        }
        else
        {
            PopUpService.showToast( mActivity.getApplicationContext(), mActivity.getString(R.string.permission_denied) );
        }
    }

    public void onQrCodeScanned(int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, such as a cancelled scan, is ignored without feedback.
        if ( resultCode == Activity.RESULT_OK )
        {
            InternetService internetService = new InternetService( mActivity );
            // Connectivity is checked before parsing, so an offline scan only shows an alert and
            // stores nothing, even for an account that would only be saved locally.
            if ( internetService.isNotConnectedToInternet() )
            {
                PopUpService.showInternetAlert( mActivity );
            }
            else
            {
                String qrCode = data.getStringExtra("SCAN_RESULT" );

                if ( qrCode.indexOf( "otpauth://" ) == 0 )
                {
                    try
                    {
                        final TotpUriData totpUriData = new TotpUriData( qrCode );
                        final Account account = new Account(
                                totpUriData.getAccount(), totpUriData.getPeriod(), totpUriData.getSecret(), totpUriData.getAlgorithm(), totpUriData.getDigits(), totpUriData.getIssuer() );

                        // An already stored account is left unchanged unless the user confirms the
                        // dialog; then the old copy is removed before re-adding so only one copy
                        // is stored.
                        if ( mStorageService.isAccountRegistered( account ) )
                        {
                            PopUpService.showAccountAlreadyRegisteredAccount( mActivity, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            mStorageService.removeAccount( account );
                                            addAccount( account );
                                        }
                                    } );
                        }
                        else
                        {
                            addAccount( account );
                        }
                    }
                    catch ( Exception e )
                    {
                        // Any exception from parsing, building or adding gives the same toast, and
                        // its stack trace goes to Utils.logStacktraceIfDebuggable.
                        PopUpService.showToast( mActivity.getApplicationContext(), mActivity.getString(R.string.wrong_qr) );
                        Utils.logStacktraceIfDebuggable( TAG, Log.getStackTraceString( e ) );
                    }
                }
                else
                {
                    PopUpService.showToast( mActivity.getApplicationContext(), mActivity.getString(R.string.wrong_qr) );
                }
            }
        }
    }

    /**
     * Package-private so the other presenters here can add accounts that come from ACTION_VIEW
     * URIs. Accounts that pass the account-type check go to RegistrationService. All others are
     * saved and MainActivity is opened, and the current activity is finished so Back does not
     * return to it.
     */
    void addAccount( Account account )
    {
        if ( account.isAdobeAccount() )
        {
            RegistrationService registrationService = new RegistrationService( mActivity, mActivity );
            registrationService.registerAccount( account );
        }
        else
        {
            mStorageService.saveAccount(account);

            mActivity.startActivity(new Intent( mActivity, MainActivity.class ));
            mActivity.finish();
        }
    }
}
