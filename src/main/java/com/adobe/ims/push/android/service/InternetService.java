/*
 * Tells whether the device lacks a connected Wi-Fi or mobile network by walking every network that
 * ConnectivityManager reports.
 */
package com.adobe.ims.push.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class InternetService {

    private Context mContext;

    public InternetService(Context context) {
        this.mContext = context;
    }

    /**
     * Returns false at the first network that is of type WIFI or MOBILE and is connected; other
     * network types never count. With no ConnectivityManager the list stays empty and the result
     * is true.
     */
    public boolean isNotConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = new Network[0];

        if (connectivityManager != null) {
            networks = connectivityManager.getAllNetworks();
        }

        for (Network network : networks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            // A network that went away since the list was taken has no info left.
            if (networkInfo == null) continue;

            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") && networkInfo.isConnected() ||
                    networkInfo.getTypeName().equalsIgnoreCase("MOBILE") && networkInfo.isConnected()) return false;
        }

        return true;
    }
}
