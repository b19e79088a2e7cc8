/*
 * Holds one account's one-time-password settings (id, label, period, secret, algorithm, digit
 * count, issuer) plus a registered flag, as a Serializable bean whose fields Jackson maps to the
 * JSON keys in the annotations. AccountJSONConverter writes and reads the same key names by hand,
 * so a renamed key has to change in both places. Two accounts count as equal when id and issuer
 * match ignoring case, and the issuer also decides whether the account is treated as an Adobe one.
 */
package com.adobe.ims.push.android.model;

import com.adobe.ims.push.android.BuildConfig;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Account implements Serializable {

    public static final @JsonIgnore String TAG = "Account";
    @JsonProperty("registered")
    boolean mRegistered = true;
    @JsonProperty("id")
    private String mId;
    @JsonProperty("label")
    private String mLabel;
    @JsonProperty("period")
    private int mPeriod;
    @JsonProperty("secret")
    private String mSecret;
    @JsonProperty("algorithm")
    private String mAlgorithm;
    @JsonProperty("digits")
    private int mDigits;
    @JsonProperty("issuer")
    private String mIssuer;

    public Account() {
    }

    /**
     * Uses the id as the label too, so getLabel returns the id until setLabel is called.
     */
    public Account(String mId, int mPeriod, String mSecret, String mAlgorithm, int mDigits, String mIssuer) {
        this.mId = mId;
        this.mLabel = mId;
        this.mPeriod = mPeriod;
        this.mSecret = mSecret;
        this.mAlgorithm = mAlgorithm;
        this.mDigits = mDigits;
        this.mIssuer = mIssuer;
    }

    public Account(String mId, String mLabel, int mPeriod, String mSecret, String mAlgorithm, int mDigits, String mIssuer) {
        this.mId = mId;
        this.mLabel = mLabel;
        this.mPeriod = mPeriod;
        this.mSecret = mSecret;
        this.mAlgorithm = mAlgorithm;
        this.mDigits = mDigits;
        this.mIssuer = mIssuer;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public String getSecret() {
        return mSecret;
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }

    public int getDigits() {
        return mDigits;
    }

    public String getIssuer() {
        return mIssuer;
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    public void setSecret(String secret) {
        mSecret = secret;
    }

    public void setAlgorithm(String algorithm) {
        mAlgorithm = algorithm;
    }

    public void setDigits(int digits) {
        mDigits = digits;
    }

    public void setIssuer(String issuer) {
        mIssuer = issuer;
    }

    public void setRegistered(boolean registered) {
        mRegistered = registered;
    }

    /**
     * Label, period, secret, algorithm and digits are ignored, so "ID"/"Issuer" equals
     * "id"/"issuer". The argument's id and issuer are dereferenced, so they must be non-null.
     */
    @Override
    public boolean equals(Object objectInput) {
        if (!(objectInput instanceof Account))
            return false;

        Account accountInput = (Account) objectInput;
        //If id and issuer are identical, accounts are the same
        if (accountInput.getId().equalsIgnoreCase(this.mId) &&
                accountInput.getIssuer().equalsIgnoreCase(this.mIssuer))
            return true;
        else return false;
    }

    @Override
    public String toString() {

        return mId + "/" + mIssuer;
    }

    /**
     * JsonIgnore keeps Jackson from writing this getter out as an extra boolean property.
     */
    @JsonIgnore
    public boolean isAdobeAccount() {
        // True only when BuildConfig.URL_BASE has this account's issuer as a key.
        return BuildConfig.URL_BASE.containsKey(mIssuer);
    }
}
