/*
 * Drives the screen shown after an account is registered. take binds the activity, reads the
 * account from the EXTRA_REGISTERED_ACCOUNT extra, shows its id and wires the Done button.
 * setCurrentTime must run before setUpTimer and setTotpTimerView because both read mCurrentTime.
 * The activity reaches the timer handler through getTotpTimerHandler.
 */
package com.adobe.ims.push.android.presenter;

import android.content.Intent;
import android.view.View;

import com.adobe.ims.push.android.activity.MainActivity;
import com.adobe.ims.push.android.activity.PairingActivity;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.service.RegistrationService;

public class PairingPresenter
{

    private PairingActivity mActivity;
    private Account mRegisteredAccount;
    private TotpTimerHandler mTotpTimerHandler;
    private long mCurrentTime;

    public void take( PairingActivity activity )
    {
        this.mActivity = activity;

        // With a null activity the presenter stays unbound and nothing else is set up.
        if ( this.mActivity == null )
        {
            return;
        }

        // If the extra is missing or is not an Account, the catch finishes the screen. The timer
        // handler is created first, so it exists even then.
        try
        {
            this.mTotpTimerHandler = new TotpTimerHandler();

            mRegisteredAccount = (Account)mActivity.getIntent().getSerializableExtra( RegistrationService.EXTRA_REGISTERED_ACCOUNT );

            setUsername( mRegisteredAccount.getId() );
            addListeners();
        }
        catch ( Exception e )
        {
            mActivity.finish();
        }

    }


    public void setCurrentTime( long currentTime )
    {
        // Milliseconds are stored as whole seconds; for example 90500 becomes 90.
        mCurrentTime = currentTime / 1000L;
    }

    public void setUpTimer()
    {
        mTotpTimerHandler.setUpTimer( mActivity, mCurrentTime );
    }

    public void setTotpTimerView()
    {
        // The view gets the account's secret and period with the stored time in seconds.
        mActivity.getTotpTimerView().setViewData( mRegisteredAccount.getSecret(), mRegisteredAccount.getPeriod(), mCurrentTime );

    }


    private void setUsername(String username)
    {
        mActivity.setAccountTextView( username );
    }

    private void addListeners()
    {

        mActivity.setDoneButtonListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Go to main screen
                Intent intent = new Intent(mActivity, MainActivity.class);

                // Lets clear the Stack
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                mActivity.startActivity(intent);
                mActivity.finish();
            }
        });

    }

    public TotpTimerHandler getTotpTimerHandler()
    {
        return mTotpTimerHandler;
    }
}
