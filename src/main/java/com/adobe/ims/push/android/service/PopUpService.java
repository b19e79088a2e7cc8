/*
 * Shows toasts and styled alert dialogs. Each public alert method passes its string resources and
 * listeners to showCustomAlert, which applies the app's fonts to the title, message and buttons.
 * Each of the three alerts closes through a DismissButtonOnClickListener on its negative button.
 */
package com.adobe.ims.push.android.service;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.auxiliary.Font;
import com.adobe.ims.push.android.auxiliary.Utils;
import com.adobe.ims.push.android.listener.DismissButtonOnClickListener;
import com.adobe.ims.push.android.listener.SettingsButtonOnClickListener;

public class PopUpService {

    /**
     * Must be called on a thread with a Looper, which AuthenticationRequestService ensures by
     * posting through its Handler.
     */
    public static void showToast(Context context, String message) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    /**
     * Offers a settings button, handled by SettingsButtonOnClickListener, beside a dismiss button.
     */
    public static void showInternetAlert(Context context) {
        showCustomAlert(
                context,
                R.string.no_internet_alert_message,
                R.string.no_internet_alert_title,
                R.string.settings,
                new SettingsButtonOnClickListener(context),
                R.string.dismiss,
                new DismissButtonOnClickListener()
        );
    }

    /**
     * The message depends on isAdobeAccount. The caller's listener handles the positive button.
     */
    public static void showDeleteAccountAlert(Context context, DialogInterface.OnClickListener positiveButtonListener, boolean isAdobeAccount) {
        showCustomAlert(
                context,
                isAdobeAccount ? R.string.delete_account_alert_message_adobe_account : R.string.delete_account_alert_message_non_adobe_account,
                R.string.delete_account_alert_title,
                R.string.delete_account_alert_positive_button,
                positiveButtonListener,
                R.string.delete_account_alert_negative_button,
                new DismissButtonOnClickListener()
        );
    }

    /**
     * The caller's listener handles the positive button, and the negative button only dismisses.
     */
    public static void showAccountAlreadyRegisteredAccount(Context context, DialogInterface.OnClickListener positiveButtonListener) {
        showCustomAlert(
                context,
                R.string.account_already_registered_alert_message,
                R.string.account_already_registered_alert_title,
                R.string.account_already_registered_alert_positive_button,
                positiveButtonListener,
                R.string.account_already_registered_alert_negative_button,
                new DismissButtonOnClickListener()
        );
    }

    /**
     * Either button id may be null to leave that button out, and each button is styled only when
     * it is present. With setCancelable(true), back or an outside tap closes the dialog without
     * calling either listener.
     */
    private static void showCustomAlert(Context context, int message, int title, Integer positiveButton, DialogInterface.OnClickListener positiveButtonListener, Integer negativeButton, DialogInterface.OnClickListener negativeButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setMessage(Utils.getCustomFontMessageFromResId(context, message, Font.ADOBE_REGULAR))
                .setCancelable(true)
                .setTitle(Utils.getCustomFontMessageFromResId(context, title, Font.ADOBE_BOLD));
        if (positiveButton != null) {
            builder.setPositiveButton(context.getString(positiveButton), positiveButtonListener);
        }
        if (negativeButton != null) {
            builder.setNegativeButton(context.getString(negativeButton), negativeButtonListener);
        }

        AlertDialog alert = builder.create();

        // getButton returns the buttons only once the dialog is shown, so colour and typeface are
        // applied in this show listener.
        alert.setOnShowListener(dialog -> {
            if (negativeButton != null) {
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.iconBlack));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Font.ADOBE_REGULAR.getTypeFace(context));
            }
            if (positiveButton != null) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Font.ADOBE_BOLD.getTypeFace(context));
            }
        });

        alert.show();
    }
}
