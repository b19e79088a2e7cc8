/*
 * Sets up the entry screen's add-account button through an AddAccountPresenter and, when launched
 * with ACTION_VIEW, adds the account from the intent's URI at once. Permission and activity
 * results are passed on to that presenter only when their request code is REQUEST_CAMERA.
 */
package com.adobe.ims.push.android.presenter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.activity.EntryPointActivity;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.model.TotpUriData;
import com.adobe.ims.push.android.service.PopUpService;

public class EntryPointPresenter
{

    private AddAccountPresenter mAddAccountPresenter;

    public EntryPointPresenter(EntryPointActivity activity)
    {
        mAddAccountPresenter = new AddAccountPresenter(activity, activity.getAddAccountView());
        String action = activity.getIntent().getAction();
        if ((action != null) && (action.equals(Intent.ACTION_VIEW)))
        {
            Uri totpUri = activity.getIntent().getData();
            try
            {
                // A missing data URI is passed as an empty string instead of null.
                TotpUriData totpUriData = new TotpUriData( totpUri == null ? "" : totpUri.toString() );
                // Unlike MainPresenter, no duplicate check is made here; the account goes straight
                // to addAccount.
                mAddAccountPresenter.addAccount(new Account( totpUriData.getAccount(), totpUriData.getPeriod(), totpUriData.getSecret(), totpUriData.getAlgorithm(), totpUriData.getDigits(), totpUriData.getIssuer() ) );
            }
            catch (TotpUriData.QrCodeException e)
            {
                PopUpService.showToast(activity, activity.getString(R.string.wrong_totp_uri));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( requestCode == AddAccountPresenter.REQUEST_CAMERA )
        {
            mAddAccountPresenter.onQrCodeScanned(resultCode, data);
        }
    }

    public void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if ( requestCode == AddAccountPresenter.REQUEST_CAMERA )
        {
            mAddAccountPresenter.onRequestCameraPermissionResult(grantResults);
        }
    }
}
