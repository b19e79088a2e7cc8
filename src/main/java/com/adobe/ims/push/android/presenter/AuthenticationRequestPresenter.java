/*
 * Shows one incoming authentication request and sends the user's answer. The constructor reads the
 * request and the account from the launching intent, closes its notification and records its id in
 * MainApplication as the displayed one. It then fills the screen. The intent's action chooses the
 * mode: an open action wires the confirm and decline buttons and starts a countdown, while approve
 * and decline actions answer at once. Every answer is sent by starting a service with the
 * request's details and the UserAnswer.
 */
package com.adobe.ims.push.android.presenter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.activity.AuthenticationRequestActivity;
import com.adobe.ims.push.android.auxiliary.UserAnswer;
import com.adobe.ims.push.android.intent.AuthenticationRequestActivityIntent;
import com.adobe.ims.push.android.intent.AuthenticationRequestServiceIntent;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.model.AuthenticationRequest;
import com.adobe.ims.push.android.service.NotificationService;

public class AuthenticationRequestPresenter
{
    /**
     * These string states are the only values this class passes to updateUI.
     */
    private static final String APPROVED = "APPROVED";
    private static final String DECLINED = "DECLINED";
    private static final String EXPIRED = "EXPIRED";

    private AuthenticationRequestActivity mActivity;

    /**
     * Created only on the open-action path; both button listeners cancel it.
     */
    private CountDownTimer mTimer;

    private AuthenticationRequest authenticationRequest;
    private Account account;


    public AuthenticationRequestPresenter(AuthenticationRequestActivity activity)
    {
        this.mActivity = activity;

        AuthenticationRequestActivityIntent intent = new AuthenticationRequestActivityIntent( mActivity.getIntent() );
        this.authenticationRequest = intent.getAuthenticationRequest();
        this.account = intent.getAccount();

        NotificationService.closeNotification( mActivity.getApplicationContext(), authenticationRequest.getNotificationId(), authenticationRequest.getCreatedAt() );

        // MainPresenter.displayAuthenticationRequest compares the newest notification with this
        // id, so the request already on screen is not opened a second time.
        MainApplication.setDisplayedNotificationId( authenticationRequest.getNotificationId() );

        populateActivity( intent );
    }

    private void populateActivity( AuthenticationRequestActivityIntent intent )
    {
        mActivity.populateFields( authenticationRequest );

        final long createdAt = authenticationRequest.getCreatedAt();
        int lifetimeParam = authenticationRequest.getLifetime();

        mActivity.setLifetime( lifetimeParam );

        long now = System.currentTimeMillis();
        // Both times are in milliseconds and the lifetime is compared directly, so it is treated
        // as milliseconds. For example, a request created 10000 ms ago with lifetime 60000 is
        // still live.
        if (  now - createdAt >= lifetimeParam )
        {
            // expired
            mActivity.updateUI( EXPIRED );
        }
        else
        {
            // If none of the three actions is present, only the fields and the lifetime are shown:
            // no buttons are wired and no timer runs.
            if (intent.hasOpenAction())
            {
                addListeners();
                long offset = System.currentTimeMillis() - createdAt;

                // Continuing the example, the countdown starts near 50000 ms and ticks every
                // second with the remaining milliseconds. onFinish sets progress to zero and shows
                // EXPIRED.
                mTimer = new CountDownTimer( lifetimeParam - offset, 1 * 1000) {

                    @Override
                    public void onTick( long millisUntilFinished )
                    {
                        mActivity.updateTimeProgress( millisUntilFinished );
                    }

                    @Override
                    public void onFinish()
                    {
                        mActivity.updateTimeProgress( 0 );
                        mActivity.updateUI( EXPIRED );
                    }
                }.start();
            }
            else if (intent.hasApproveAction())
            {
                // Approve and decline actions answer immediately, with no countdown and no button
                // listeners.
                mActivity.updateUI( APPROVED );
                respondToAuthenticationRequest(UserAnswer.ACCEPT);
            }
            else if (intent.hasDeclineAction())
            {
                mActivity.updateUI( DECLINED );
                respondToAuthenticationRequest(UserAnswer.REJECT);
            }
        }
    }

    private void addListeners()
    {
        mActivity.setConfirmButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The timer is cancelled right after answering so its onFinish cannot later
                // replace APPROVED with EXPIRED.
                respondToAuthenticationRequest(UserAnswer.ACCEPT);
                mTimer.cancel();
                mActivity.updateUI( APPROVED );
            }
        });

        mActivity.setDeclineButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                respondToAuthenticationRequest(UserAnswer.REJECT);
                mTimer.cancel();
                mActivity.updateUI( DECLINED );
            }
        });
    }

    private void respondToAuthenticationRequest( UserAnswer userAnswer )
    {
        // The service intent carries the notification id, creation time and lifetime together with
        // the account and the answer, so the answer is sent by a service the activity starts.
        Intent intent = new AuthenticationRequestServiceIntent(mActivity, authenticationRequest.getNotificationId(),authenticationRequest.getCreatedAt(),authenticationRequest.getLifetime(), account, userAnswer);
        mActivity.startService( intent );
    }


}
