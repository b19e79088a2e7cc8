/*
 * Static helpers for navigation. One checks whether the app is in background, using
 * MainApplication's current-activity value. The other opens the authentication request screen,
 * with optional sound and vibration.
 */
package com.adobe.ims.push.android.service;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.annotation.NonNull;

import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.intent.AuthenticationRequestActivityIntent;
import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.model.AuthenticationRequest;

public class NavigationService {

    /**
     * True only when the recorded current activity equals the empty string.
     */
    static boolean appIsInBackground() {
        return MainApplication.getCurrentActivity().equals("");
    }

    /**
     * Opens the request screen with the OPEN action. When vibrate is set, it first plays the
     * default notification sound and vibrates for one second, and skips the vibration if no
     * vibrator service exists.
     */
    public static void goToAuthenticationRequestScreen(Context context, AuthenticationRequest authenticationRequest, @NonNull Account account, boolean vibrate) {
        Intent intent = new AuthenticationRequestActivityIntent(context, authenticationRequest, account, AuthenticationRequestActivityIntent.Action.OPEN);
        if (vibrate) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, notification);
            ringtone.play();
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(1000);
        }
        context.startActivity(intent);
    }
}
