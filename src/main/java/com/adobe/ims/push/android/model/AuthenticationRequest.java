/*
 * Models one authentication request parsed from a notification JSON object: the username, creation
 * time, lifetime, issuer, source, IP and location text. It can also be built empty and filled
 * through setters. Identity rests on notificationId alone, which both equals and hashCode use, so
 * two requests with the same id match in sets and maps even when their other fields differ.
 */
package com.adobe.ims.push.android.model;

import android.util.Log;

import com.adobe.ims.push.android.auxiliary.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationRequest implements Serializable {

    public static final String TAG = "AuthenticationRequest";
    private String notificationId; //Id of Authentication request
    private String username;
    private long createdAt;
    private String ip;
    private String geoInfo;
    private int lifetime;
    private String source;
    /**
     * Set to null explicitly. Like the other fields, it stays at its default when the JSON parse
     * stops before reaching it.
     */
    private String issuer = null;

    public AuthenticationRequest() {
    }

    /**
     * Keys are read in a fixed order, and the first missing or mistyped one throws out of the try.
     * The exception is only logged, so earlier fields stay set, later ones keep null or 0, and the
     * caller gets no sign of the failure. For example, a missing "source" leaves issuer set but
     * source, ip and geoInfo null.
     */
    public AuthenticationRequest(JSONObject jsonNotification) {
        try {
            this.notificationId = jsonNotification.getString(Fields.NOTIFICATION_ID);
            this.username = jsonNotification.getString(Fields.USERNAME);
            this.createdAt = jsonNotification.getLong(Fields.CREATED_AT);
            this.lifetime = jsonNotification.getInt(Fields.LIFETIME);
            this.issuer = jsonNotification.getString(Fields.ISSUER);
            this.source = jsonNotification.getString(Fields.SOURCE);
            this.ip = jsonNotification.getString(Fields.IP);
            this.geoInfo = jsonNotification.getString(Fields.GEO_INFO);
        } catch (JSONException e) {
            Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The class is public but its constants are private, so the key names are usable only inside
     * AuthenticationRequest.
     */
    public static class Fields {

        private static final String NOTIFICATION_ID = "notificationId";
        private static final String USERNAME = "username";
        private static final String CREATED_AT = "createdAt";
        private static final String IP = "ip";
        private static final String GEO_INFO = "geoInfo";
        private static final String LIFETIME = "lifetime";
        private static final String SOURCE = "source";
        private static final String ISSUER = "issuer";

    }

    @Override
    public boolean equals(Object object) {

        if (!(object instanceof AuthenticationRequest))
            return false;

        AuthenticationRequest authenticationRequest = (AuthenticationRequest) object;
        return notificationId.equals(authenticationRequest.notificationId);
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

    /**
     * Treats createdAt as milliseconds since the epoch. It formats the value in the default locale
     * and time zone as the abbreviated weekday, day.month.year, then 24-hour hours:minutes, and
     * builds a new formatter on each call.
     */
    public String getCreatedAtDateFormatted() {
        Date date = new Date(this.createdAt);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd.MM.yyyy, HH:mm", Locale.getDefault());
        return format.format(date);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getGeoInfo() {
        return geoInfo;
    }

    public void setGeoInfo(String geoInfo) {
        this.geoInfo = geoInfo;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

}
