/*
 * Backs the fragment that lists TOTP accounts. take binds the fragment, hands its add-account view
 * to MainActivity's shared AddAccountPresenter, builds the adapter from StorageService and creates
 * the timer handler. To delete, the account is parked in mAccountToBeRemoved and a device
 * credential check starts with REQUEST_PIN. The fragment forwards its result here, and the account
 * is unregistered only on RESULT_OK. When no accounts remain, the flow opens EntryPointActivity
 * and finishes MainActivity.
 */
package com.adobe.ims.push.android.presenter;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.activity.EntryPointActivity;
import com.adobe.ims.push.android.activity.MainActivity;
import com.adobe.ims.push.android.auxiliary.AccountsRecyclerViewAdapter;
import com.adobe.ims.push.android.fragment.TotpFragment;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.service.PopUpService;
import com.adobe.ims.push.android.service.RegistrationService;
import com.adobe.ims.push.android.service.StorageService;

import java.util.List;

public class TotpPresenter
{

    private TotpFragment mFragment;
    private Context mContext;
    private AccountsRecyclerViewAdapter mAdapter;
    /**
     * Stored in seconds. The adapter gets whatever value is set when setAccountsAdapter runs, and
     * that is 0 if setCurrentTime has not been called yet.
     */
    private long mCurrentTime;
    private TotpTimerHandler mTotpTimerHandler;

    private Account mAccountToBeRemoved;

    private MainActivity mActivity;

    /**
     * Request code for the credential check, distinct from AddAccountPresenter.REQUEST_CAMERA.
     */
    private static final int REQUEST_PIN = 5;


    public void take( TotpFragment fragment )
    {
        this.mFragment = fragment;

        if ( this.mFragment == null )
        {
            return;
        }
        // The host activity must be a MainActivity, or this cast throws.
        this.mActivity = (MainActivity) this.mFragment.getActivity();
        this.mActivity.getPresenter().getAddAccountPresenter().setAddAccountView( this.mFragment.getAddAccountView() );
        this.mContext = fragment.getContext();
        setAccountsAdapter();
        this.mTotpTimerHandler = new TotpTimerHandler();
    }

    public void setAccountsAdapter()
    {
        StorageService storageService = new StorageService( this.mContext );
        List<Account> accounts = storageService.getAccounts();
        // With no stored accounts the flag is cleared and the entry screen opens; mAdapter is not
        // created in this case.
        if ( accounts.isEmpty() )
        {
            storageService.setAnyAccountRegistered( false );

            mContext.startActivity( new Intent( this.mContext, EntryPointActivity.class ) );
            mActivity.finish();
        }
        else
        {
            mAdapter = new AccountsRecyclerViewAdapter( this.mContext, this, accounts, mCurrentTime );
        }
    }

    public TotpTimerHandler getTotpTimerHandler()
    {
        return mTotpTimerHandler;
    }

    public void setUpTimer()
    {
        mTotpTimerHandler.setUpTimer( mContext, mCurrentTime );
    }

    public AccountsRecyclerViewAdapter getAdapter()
    {
        return mAdapter;
    }

    public void setCurrentTime( long currentTime )
    {
        mCurrentTime = currentTime / 1000L;
    }

    public void deleteAccount( final Account account )
    {
        // Null accounts and accounts not shown by the adapter are ignored.
        if ( account != null && this.mAdapter.getAccounts().contains( account ) )
        {
            KeyguardManager km = mContext.getSystemService(KeyguardManager.class);
            Intent intent = null;
            if (km != null) {
                // Null title and description use the system's default texts. The method returns
                // null when the device has no secure lock screen, and deletion then proceeds
                // without confirmation.
                intent = km.createConfirmDeviceCredentialIntent(null, null);
            }
            if (intent != null)
            {
                setAccountToBeRemoved( account );
                this.mFragment.startActivityForResult(intent, REQUEST_PIN);
            }
            else
            {
                unregister( account );
            }
        }
    }

    private void unregister( Account account )
    {
        // Accounts that pass the account-type check are also unregistered through
        // RegistrationService; every account is removed from the adapter.
        if (account.isAdobeAccount())
        {
            RegistrationService registrationService = new RegistrationService(mContext, this.mActivity);
            registrationService.unregisterAccount(account);
        }

        this.mAdapter.remove(account);

        PopUpService.showToast(this.mContext, this.mFragment.getString(R.string.account_deleted));

        StorageService storageService = new StorageService( mContext );
        // Checks the stored any-account flag, not the adapter's list, to decide whether to return
        // to the entry screen.
        if (! storageService.isAnyAccountRegistered() )
        {
            mContext.startActivity( new Intent( this.mContext, EntryPointActivity.class) );
            mActivity.finish();
        }
    }

    private void onConfirmDeleteAccount( int resultCode )
    {
        // If the user cancels or fails the check, the parked account is kept.
        if ( resultCode == Activity.RESULT_OK )
        {
            unregister( mAccountToBeRemoved );
        }
    }

    private void setAccountToBeRemoved( Account account )
    {
        mAccountToBeRemoved = account;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_PIN)
        {
            onConfirmDeleteAccount(resultCode);
        }
    }
}
