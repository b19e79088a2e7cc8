package com.adobe.ims.push.android.model;

/**
 * An encrypted value as stored in SharedPreferences: the Base64 cipher text and its Base64 IV.
 */
public class SharedPreferencesEntry {

    private String encryption;
    private String iv;

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
