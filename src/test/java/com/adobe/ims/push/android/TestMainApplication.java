/*
 * Robolectric's application for every run: the app's own, on a device as the host gives it: the
 * device's AndroidKeyStore (stubs/) registered first, and a default notification sound to play.
 */
package com.adobe.ims.push.android;

import android.provider.Settings;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.keystore.AndroidKeyStoreProvider;

public class TestMainApplication extends MainApplication {
  static {
    AndroidKeyStoreProvider.register();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, Settings.System.DEFAULT_NOTIFICATION_URI),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
  }
}
