/*
 * Models a smaller notification payload that holds only the id, username, issuer, creation time
 * and lifetime. It is parsed from a JSON object the same way as AuthenticationRequest, without
 * source, IP or location. Parse failures are only logged, and equality and hash code both rest on
 * notificationId alone.
 */
package com.adobe.ims.push.android.model;

import android.util.Log;

import com.adobe.ims.push.android.auxiliary.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseNotification implements Serializable {

    public static final String TAG = "FirebaseNotification";
    private String notificationId; //Id of Authentication request
    private String username;
    private String issuer;
    /**
     * Read with getLong, so a value beyond int range still fits.
     */
    private long createdAt;
    private int lifetime;

    public FirebaseNotification() {
    }

    /**
     * Same partial-parse rule as AuthenticationRequest: notificationId is read first, so a later
     * missing key still leaves it set.
     */
    public FirebaseNotification(JSONObject jsonNotification) {
        // Read order is notificationId, username, createdAt, lifetime, issuer. A missing
        // "createdAt" leaves createdAt and lifetime at 0 and issuer null, while notificationId and
        // username stay set.
        try {
            this.notificationId = jsonNotification.getString(Fields.NOTIFICATION_ID);
            this.username = jsonNotification.getString(Fields.USERNAME);
            this.createdAt = jsonNotification.getLong(Fields.CREATED_AT);
            this.lifetime = jsonNotification.getInt(Fields.LIFETIME);
            this.issuer = jsonNotification.getString(Fields.ISSUER);
        } catch (JSONException e) {
            Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Private here, so the key names can't be reached from outside this class.
     */
    private static class Fields {

        private static final String NOTIFICATION_ID = "notificationId";
        private static final String USERNAME = "username";
        private static final String CREATED_AT = "createdAt";
        private static final String LIFETIME = "lifetime";
        private static final String ISSUER = "issuer";

    }

    @Override
    public boolean equals(Object object) {

        if (!(object instanceof FirebaseNotification))
            return false;

        FirebaseNotification firebaseNotification = (FirebaseNotification) object;
        return notificationId.equals(firebaseNotification.notificationId);
    }

    @Override
    public int hashCode() {
        return notificationId.hashCode();
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

}
