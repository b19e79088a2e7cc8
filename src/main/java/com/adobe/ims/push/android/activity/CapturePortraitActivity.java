/*
 * Scanner screen that reports itself to MainApplication as the current activity while it is in the
 * foreground and clears that on pause.
 */
package com.adobe.ims.push.android.activity;

import com.adobe.ims.push.android.MainApplication;
import com.journeyapps.barcodescanner.CaptureActivity;

public class CapturePortraitActivity extends CaptureActivity {

  @Override
  protected void onResume() {
    super.onResume();
    MainApplication.setCurrentActivity(CapturePortraitActivity.class.toString());
  }

  @Override
  protected void onPause() {
    super.onPause();
    MainApplication.setCurrentActivity("");
  }
}
