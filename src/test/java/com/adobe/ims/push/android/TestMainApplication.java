/*
 * Robolectric's application for every run: the app's own, on a device as the host gives it: the
 * device's AndroidKeyStore (stubs/) registered first, a clock set to the time of day, a default
 * notification sound to play, ring and notification volumes above 0 (the ringtone plays on the ring
 * stream), and a connected Wi-Fi network. The app's classes are instrumented (robolectric.properties),
 * so their clock is the device's: it moves as the main looper's does.
 */
package com.adobe.ims.push.android;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;

import java.time.Instant;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.keystore.AndroidKeyStoreProvider;

public class TestMainApplication extends MainApplication {
  static {
    AndroidKeyStoreProvider.register();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, Settings.System.DEFAULT_NOTIFICATION_URI),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
    AudioManager audio = getSystemService(AudioManager.class);
    for (int stream : new int[]{AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION}) {
      audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream) / 2, 0);
    }
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
    ShadowConnectivityManager connectivity = shadowOf(getSystemService(ConnectivityManager.class));
    connectivity.clearAllNetworks();
    connectivity.addNetwork(ShadowNetwork.newInstance(1), wifi);
    connectivity.setActiveNetworkInfo(wifi);
  }
}
