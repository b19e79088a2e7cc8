package com.adobe.ims.push.android.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Class implementing DialogInterface.OnClickListener interface in order to
 * handle the settings option of the AlertDialog that is
 * displayed when an error occurs
 */

public class SettingsButtonOnClickListener implements DialogInterface.OnClickListener {

    private Context context; //Context is needed to access the Android Settings menu

    /**
     * The context must be able to start an activity; a non-activity context may need a new-task
     * flag for startActivity to succeed.
     */
    public SettingsButtonOnClickListener(Context context){
        this.context = context;
    }

    /**
     * Method onClick override to handle the Settings option, which redirects
     * the user to their device WiFi settings menu
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //code to handle click of Settings button
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Opens the system WiFi settings screen; the dialog itself is not dismissed here.
        context.startActivity(intent);
    }
}
