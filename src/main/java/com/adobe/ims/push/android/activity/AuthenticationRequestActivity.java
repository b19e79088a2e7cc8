/*
 * Shows one pending authentication request, lets the user approve or decline it, and draws its
 * countdown. An AuthenticationRequestPresenter, created in onCreate, drives the screen through the
 * public methods: it fills in the fields, wires the buttons, sets the lifetime, feeds timer ticks
 * and reports the final status. updateUI replaces the controls with a result message and closes
 * the screen three seconds later. The lifecycle callbacks keep MainApplication's current-activity
 * and displayed-id values up to date.
 */
package com.adobe.ims.push.android.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.auxiliary.Font;
import com.adobe.ims.push.android.model.AuthenticationRequest;
import com.adobe.ims.push.android.presenter.AuthenticationRequestPresenter;
import com.dinuscxj.progressbar.CircleProgressBar;

/**
 * Displays an {@link AuthenticationRequest} and lets the user confirm or decline it.
 */
public class AuthenticationRequestActivity extends AppCompatActivity {
  /**
   * Milliseconds; this default of 30 seconds applies until setLifetime is called, and
   * updateTimeProgress measures elapsed time against it.
   */
  private int lifetime = 30 * 1000;
  private Button mConfirmButton;
  private Button mDeclineButton;
  private CircleProgressBar mProgressView;
  private TextView mTimeTextView;
  /**
   * How long the result message stays on screen before the activity finishes itself.
   */
  private int RESPONSE_UI_CLOSE_DELAY_MILLISECONDS = 3 * 1000; //3 seconds

  @Override
  protected void onCreate(Bundle bundle) {

    super.onCreate(bundle);

    setContentView(R.layout.activity_verification);

    // The views are bound before the presenter is built; the listener, progress and update methods
    // all use these fields.
    mConfirmButton = findViewById(R.id.confirm_button);
    mDeclineButton = findViewById(R.id.denyButton);
    mProgressView = findViewById(R.id.circle_progress_bar);
    mTimeTextView = findViewById(R.id.timeRemaining);

    setFonts();
    new AuthenticationRequestPresenter(this);
  }

  public void populateFields(AuthenticationRequest authenticationRequest) {
    ((TextView) findViewById(R.id.account_text_view))
        .setText(authenticationRequest.getUsername());
    ((TextView) findViewById(R.id.source_text_view))
        .setText(authenticationRequest.getSource());
    ((TextView) findViewById(R.id.created_at_text_view))
        .setText(authenticationRequest.getCreatedAtDateFormatted());
    ((TextView) findViewById(R.id.geo_info_text_view))
        .setText(authenticationRequest.getGeoInfo());
    ((TextView) findViewById(R.id.ip_text_view))
        .setText(authenticationRequest.getIp());
    // The progress bar counts in whole seconds, so a 30000 ms lifetime gives a maximum of 30.
    mProgressView.setMax(authenticationRequest.getLifetime() / 1000);
  }

  public void setConfirmButtonListener(View.OnClickListener presenterOnClickListener) {
    mConfirmButton.setOnClickListener(presenterOnClickListener);
  }

  public void setDeclineButtonListener(View.OnClickListener presenterOnClickListener) {
    mDeclineButton.setOnClickListener(presenterOnClickListener);
  }

  /**
   * Sets the {@link Font} for the buttons.
   */
  void setFonts() {
    mConfirmButton.setTypeface(Font.ADOBE_BOLD.getTypeFace(this));
    mDeclineButton.setTypeface(Font.ADOBE_BOLD.getTypeFace(this));
  }

  public void updateUI(String status) {
    // Posting to the main looper lets the presenter call this from any thread, because views may
    // only be changed on the UI thread.
    new Handler(getMainLooper())
        .post(() -> {
          findViewById(R.id.buttons).setVisibility(View.INVISIBLE);
          findViewById(R.id.inform_user).setVisibility(View.VISIBLE);
          findViewById(R.id.expires_in).setVisibility(View.INVISIBLE);
          mTimeTextView.setVisibility(View.INVISIBLE);
          mProgressView.setVisibility(View.INVISIBLE);
          // Any status other than the three listed leaves the bar colour and message as they were,
          // but the controls are still hidden and the screen still closes.
          switch (status) {
            case "APPROVED":
              findViewById(R.id.bottom_bar).setBackgroundColor(
                  ContextCompat.getColor(this, R.color.approved));
              ((TextView) findViewById(R.id.inform_user))
                  .setText(getString(R.string.login_approved_message));
              break;
            case "DECLINED":
              findViewById(R.id.bottom_bar).setBackgroundColor(
                  ContextCompat.getColor(this, R.color.declined));
              ((TextView) findViewById(R.id.inform_user))
                  .setText(R.string.login_declined_message);
              break;
            case "EXPIRED":
              findViewById(R.id.bottom_bar).setBackgroundColor(
                  ContextCompat.getColor(this, R.color.expired));
              ((TextView) findViewById(R.id.inform_user))
                  .setText(getString(R.string.login_expired_message));
              break;
            default:
              break;
          }

          // The ticks do nothing; only onFinish matters, and it closes the activity once the delay
          // has run out.
          new CountDownTimer(RESPONSE_UI_CLOSE_DELAY_MILLISECONDS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
              finish();
            }
          }.start();
        });
  }

  /**
   * Update the remaining time text and the progress bar. The filling is calculated based on the
   * initial (set) lifetime of the notification minus the current remaining time.
   * @param msUntilFinished milliseconds to display on progress bar.
   */
  public void updateTimeProgress(long msUntilFinished) {
    // The cast is applied before the division, so for example 29500 ms shows 29 seconds.
    mTimeTextView.setText(getString(R.string.time_left, (int) msUntilFinished / 1000));
    /* Get the seconds elapsed since the beginning of the countdown by subtracting the current
       milliseconds remaining from the initial lifetime. One is added because the first timer tick
       comes one second after the countdown starts. */
    mProgressView.setProgress(((int) (lifetime - msUntilFinished) / 1000) + 1);
  }

  /**
   * Sets the initial lifetime of the authentication request. This is to be further used in resizing
   * the countdown progress bar.
   * @param lifetime lifetime value (milliseconds) to store for the progress bar.
   */
  public void setLifetime(int lifetime) {
    this.lifetime = lifetime;
  }

  @Override
  protected void onResume() {
    super.onResume();
    MainApplication.setCurrentActivity(AuthenticationRequestActivity.class.toString());
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Clearing the displayed id when the screen is no longer visible means no request is reported
    // as on display while it is hidden.
    MainApplication.setDisplayedNotificationId("");
  }

  @Override
  protected void onPause() {
    super.onPause();
    MainApplication.setCurrentActivity("");
  }

  @Override
  public void onBackPressed() {
    // Back sends the whole task to the background instead of finishing, so the request screen
    // stays alive and can be returned to.
    moveTaskToBack(true);
  }
}
