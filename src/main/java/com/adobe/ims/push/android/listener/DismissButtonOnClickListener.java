package com.adobe.ims.push.android.listener;

import android.content.DialogInterface;

/**
 * Class implementing DialogInterface.OnClickListener interface in order to
 * handle the 'Dismiss' option of the AlertDialog that is
 * displayed when an error occurs
 */

public class DismissButtonOnClickListener implements DialogInterface.OnClickListener {

    /* Handles Dismiss option, which dismisses the AlertDialog */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value is ignored, so any button using this listener just closes the dialog.
        dialog.dismiss();
    }
}
