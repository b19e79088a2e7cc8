/*
 * Shows or hides a progress bar, an optional message and a list of other views in response to
 * local LoadingIntent broadcasts, like those sent around account registration. The constructor
 * registers the receiver for ACTION_LOADING and removes it when the progress bar is detached from
 * its window, and each broadcast's flag is applied through setVisibility.
 */
package com.adobe.ims.push.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.adobe.ims.push.android.intent.LoadingIntent;

import java.io.Serializable;
import java.util.List;

/**
 * Registers a BroadcastReceiver to switch on/off the progress bar
 * according to the content of the LoadingIntent object.
 */
public class LoadingView implements Serializable {
    public static final String TAG = "LoadingView";
    private View mLoadingMessage;
    @NonNull
    private View mProgressBar;
    /**
     * May be null, in which case only the bar and the message change.
     */
    private List<View> mViewsToHide;

    public LoadingView(Context context, @NonNull View progressBar, View loadingMessage, List<View> viewsToHide) {
        mLoadingMessage = loadingMessage;
        mProgressBar = progressBar;
        mViewsToHide = viewsToHide;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LoadingIntent.ACTION_LOADING);

        // The receiver is registered here, and unregistered when the progress bar leaves its
        // window, as the screen is gone then.
        LoadingBroadcastReceiver receiver = new LoadingBroadcastReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        progressBar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Unregistering on detach ties the receiver's lifetime to the screen; otherwise
                // the manager would keep calling into views no longer shown.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            }
        });
    }

    /**
     * true shows the bar and message and hides each listed view, and false does the reverse;
     * INVISIBLE is used rather than GONE, so layout space is kept.
     */
    private void setVisibility(boolean visibility) {
        if (mLoadingMessage != null) {
            mLoadingMessage.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
        mProgressBar.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        if (mViewsToHide != null) {
            for (View view : mViewsToHide) {
                view.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    class LoadingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cast relies on the local broadcast delivering the very LoadingIntent object that
            // was sent.
            setVisibility(((LoadingIntent) intent).getVisibility());
        }
    }
}
