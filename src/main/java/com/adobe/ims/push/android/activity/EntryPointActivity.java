/*
 * Start screen shown while no account is registered. A LoadingView is attached to the progress bar
 * and the loading message, and an EntryPointPresenter takes over the logic. Activity results and
 * permission results are passed to that presenter, and lifecycle callbacks record this screen in
 * MainApplication.
 */
package com.adobe.ims.push.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.presenter.EntryPointPresenter;
import com.adobe.ims.push.android.view.LoadingView;

/**
 * This class contains the View for the starting point of the app. It is displayed when no
 * account is registered.
 */
public class EntryPointActivity extends AppCompatActivity {
  private EntryPointPresenter mPresenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_entry_point);

    // The LoadingView is not kept in a field; the views it needs are handed to it directly.
    new LoadingView(this,
        findViewById(R.id.progress_bar),
        findViewById(R.id.loading_message),
        null);

    mPresenter = new EntryPointPresenter(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MainApplication.setCurrentActivity(EntryPointActivity.class.toString());
  }

  @Override
  protected void onPause() {
    super.onPause();
    MainApplication.setCurrentActivity("");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result goes only to the presenter; super is not called here.
    mPresenter.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * This method retrieves the add account button view.
   *
   * @return Add account button view.
   */
  public View getAddAccountView() {
    // Gives the presenter the scan-code view that acts as the add-account control.
    return findViewById(R.id.scan_code);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The framework's handling runs first, then the presenter acts on the outcome.
    mPresenter.onRequestPermissionResult(requestCode, permissions, grantResults);
  }
}
