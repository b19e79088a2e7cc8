package com.adobe.ims.push.android.service;

import android.content.Context;
import android.support.annotation.Nullable;

import com.adobe.ims.push.android.model.Account;
import com.adobe.ims.push.android.model.AccountJSONConverter;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

/**
 * This service performs all tasks related to storing and retrieving user data.
 */
public class StorageService {
    /**
     * Fallback values for accounts, used when migrating old single-account data lacks them.
     */
    public static final String DEFAULT_ISSUER = "Adobe ID";
    public static final int DEFAULT_PERIOD = 30;
    public static final String DEFAULT_ALGORITHM = "SHA1";
    public static final int DEFAULT_DIGITS = 6;
    private static final String TAG = "StorageService";
    private static final String SHARED_PREFERENCES_FILE_NAME =
            "com.adobe.ims.push.android.PREFERENCE_FILE_KEY";
    /**
     * Context.
     */
    private Context mContext;

    public StorageService(Context context) {
        mContext = context;
    }

    /**
     * Adds the account to the accounts persisted in SharedPreferences.
     *
     * @param account Account.
     */
    public void saveAccount(Account account) {
        // Appends without a duplicate check; callers use isAccountRegistered to avoid storing the
        // same account twice.
        List<Account> accounts = getAccounts();
        accounts.add(account);
        saveAccounts(accounts);
    }

    /**
     * Get all stored accounts.
     *
     * @return List of accounts or empty list, if there are no accounts.
     */
    public List<Account> getAccounts() {
        // The accounts list is stored as one encrypted JSON string under a single preference key.
        String encryptedAccountJSON;
        String accountJSON;
        try {
            encryptedAccountJSON = getFromSharedPreferences(KeyAliases.ACCOUNTS);
            List<Account> accounts = new ArrayList<>();
            // A missing preference means no accounts yet and yields an empty list rather than an
            // error.
            if (encryptedAccountJSON != null) {
                accountJSON = EncryptionService.decrypt(encryptedAccountJSON,
                        EncryptionService.getKey(KeyAliases.ACCOUNTS));
                accounts = AccountJSONConverter.fromJSONString(accountJSON);
            }
            return accounts;
        } catch (Exception e) {
            // Any read, decrypt or parse failure surfaces as an unchecked StorageServiceException.
            throw new StorageServiceException("Unable to deserialize decrypted accounts", e);
        }
    }

    /**
     * Save encrypted list of accounts in SharedPreferences.
     *
     * @param accounts List of accounts.
     */
    public void saveAccounts(List<Account> accounts) {
        Key accountsKey = EncryptionService.getKey(KeyAliases.ACCOUNTS);
        String encryptedAccountJSON;
        String accountsJSON;
        try {
            accountsJSON = AccountJSONConverter.toJSONString(accounts);
            encryptedAccountJSON = EncryptionService.encrypt(accountsJSON, accountsKey);
            saveInSharedPreferences(KeyAliases.ACCOUNTS, encryptedAccountJSON);
            // Keeps the registered flag in step with the list; saving an empty list clears it.
            setAnyAccountRegistered(!accounts.isEmpty());
        } catch (Exception e) {
            throw new StorageServiceException("Unable to serialize encrypted accounts", e);
        }
    }

    /**
     * @param userId String userId.
     * @param issuer String issuer.
     * @return instance of Account or null if Account was not persisted.
     */
    @Nullable
    public Account getAccount(String userId, String issuer) {
        List<Account> accounts = getAccounts();
        for (Account acc : accounts) {
            // Both issuer and id are compared without regard to case.
            if (acc.getIssuer().equalsIgnoreCase(issuer) &&
                    acc.getId().equalsIgnoreCase(userId)) {
                return acc;
            }
        }
        return null;
    }

    /**
     * Disambiguation: the name of the method is somehow misleading. It's not removing
     * the key from SharedPreferences and all existing accounts, but removing the one specific
     * account instead.
     */
    public void removeAccount(Account account) {
        List<Account> accounts = getAccounts();
        // Relies on Account equality; if no stored account matches, storage is left untouched.
        if (!accounts.remove(account)) {
            return;
        }

        // Removing the last account deletes the key entirely instead of storing an encrypted empty
        // list.
        if (accounts.isEmpty()) {
            removeFromSharedPreferences(KeyAliases.ACCOUNTS);
            setAnyAccountRegistered(false);
        } else {
            saveAccounts(accounts);
        }
    }

    /**
     * Saves a string in SharedPreferences.
     *
     * @param alias string alias under which we want to store the value.
     * @param value string.
     */
    private void saveInSharedPreferences(String alias, String value) {
        // apply writes asynchronously, so the change is visible in memory at once but may not be
        // on disk yet.
        mContext.getSharedPreferences(
                SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit().putString(alias,
                value).apply();
    }

    /**
     * Saves a boolean in SharedPreferences.
     *
     * @param alias string alias under which we want to store the value.
     * @param bool  boolean.
     */
    private void saveInSharedPreferences(String alias, boolean bool) {
        mContext.getSharedPreferences(
                SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(alias,
                bool).apply();
    }

    /**
     * Retrieving the value from SharedPreferences based on passed {@code alias}.
     *
     * @param alias from which we want to retrieve the value.
     * @return {@code String} or null if value with passed alias doesn't exist.
     */
    @Nullable
    private String getFromSharedPreferences(String alias) {
        return mContext.getSharedPreferences(
                SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).getString(alias, null);
    }

    /**
     * Remove the value by specified key {@code alias}.
     *
     * @param alias the name of the preference to modify
     */
    private void removeFromSharedPreferences(String alias) {
        mContext.getSharedPreferences(
                SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit().remove(alias).apply();
    }

    /**
     * @return true if any account was registered.
     */
    public boolean isAnyAccountRegistered() {
        // Defaults to false when the flag was never written.
        return mContext.getSharedPreferences(
                SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KeyAliases.IS_ANY_ACCOUNT_REGISTERED, false);
    }

    /**
     * Stores boolean in SharedPreferences, which is true, if at least one account was registered.
     */
    public void setAnyAccountRegistered(boolean isAccountRegistered) {
        saveInSharedPreferences(KeyAliases.IS_ANY_ACCOUNT_REGISTERED, isAccountRegistered);
    }

    /**
     * Returns true if this account was already registered in storage.
     *
     * @param account Account
     * @return boolean
     */
    public boolean isAccountRegistered(Account account) {
        List<Account> accounts = getAccounts();
        return accounts.contains(account);
    }

    /**
     * Check if the user data are stored using the old structure.
     *
     * @return true if the old single-account storage is marked as registered.
     */
    public boolean isOneAccountStorageVersion() {
        // A true flag in the old secure storage means data must be migrated before the new storage
        // is used.
        return SecurePreferences.getBooleanValue(OneAccountKeyAliases.REGISTERED, false);
    }

    /**
     * Method to migrate data stored in secure preferences to shared and encrypted preferences.
     * The aim of this method is migrate data stored when there was only one account on device
     * at once.
     */
    public void migrateDataFromOneToMultipleAccountsVersion() {
        String totp = SecurePreferences.getStringValue(OneAccountKeyAliases.TOTP_KEY, null);
        String userId = SecurePreferences.getStringValue(OneAccountKeyAliases.USER_ID, null);
        String algorithm = SecurePreferences.getStringValue(OneAccountKeyAliases.ALGORITHM, DEFAULT_ALGORITHM);
        int digits = SecurePreferences.getIntValue(OneAccountKeyAliases.DIGITS, DEFAULT_DIGITS);
        int period = SecurePreferences.getIntValue(OneAccountKeyAliases.PERIOD, DEFAULT_PERIOD);
        String issuer = SecurePreferences.getStringValue(OneAccountKeyAliases.ISSUER, DEFAULT_ISSUER);

        // A missing secret or user id becomes a null field in the migrated account.
        Account account = new Account(userId, period, totp, algorithm, digits, issuer);
        saveAccount(account);

        // Delete old secure preferences
        SecurePreferences.clearAllValues();
    }

    /**
     * Keys for operation with accounts.
     */
    public static class KeyAliases {
        static final String IS_ANY_ACCOUNT_REGISTERED = "IS_ANY_ACCOUNT_REGISTERED";
        static final String ACCOUNTS = "ACCOUNTS";
    }

    /**
     * Keys for operation with only one account.
     */
    public static class OneAccountKeyAliases {
        public static final String TOTP_KEY = "TotpKey";
        public static final String USER_ID = "userId";
        public static final String REGISTERED = "registered";
        public static final String ALGORITHM = "algorithm";
        public static final String DIGITS = "digits";
        public static final String ISSUER = "issuer";
        public static final String PERIOD = "period";
    }

    
}
