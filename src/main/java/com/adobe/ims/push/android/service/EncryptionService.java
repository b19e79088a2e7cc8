/*
 * Encrypts and decrypts strings with AES-GCM keys kept in the Android Keystore. getKey fetches or
 * creates a key under an alias. encrypt produces a JSON entry holding the Base64 IV and the Base64
 * ciphertext, and decrypt reads that same entry back with the same key. The keystore is loaded
 * once in a static initializer, and each method wraps its failures in the unchecked
 * EncryptionServiceException.
 */
package com.adobe.ims.push.android.service;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.adobe.ims.push.android.model.SharedPreferencesEntry;
import com.adobe.ims.push.android.model.SharedPreferencesEntryJSONConverter;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class EncryptionService {

    private static final String TAG = "EncryptionService";

    /**
     * Must match the tag length the encrypting cipher used, or doFinal in decrypt fails the tag
     * check.
     */
    private static final int AUTHENTICATION_TAG_BIT_LENGTH = 128;
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String ENCRYPTION_ALGORITHM = "AES/GCM/NoPadding";

    private static KeyStore sKeyStore;

    static {
        // Loading with null parameters is how the Android Keystore is opened. A failure throws out
        // of the static initializer, so the first use of the class fails with
        // ExceptionInInitializerError and the class stays unusable afterwards.
        try {
            sKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            sKeyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException exception) {
            sKeyStore = null;
            throw new EncryptionServiceException("Unable to load AndroidKeyStore.", exception);
        }
    }

    /**
     * Generating through the AndroidKeyStore provider stores the new key under keyAlias, so later
     * getKey calls find it rather than making another. The key allows only GCM with no padding,
     * matching ENCRYPTION_ALGORITHM.
     */
    private static SecretKey generateKey(String keyAlias) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", ANDROID_KEY_STORE);
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();
            keyGenerator.init(keyGenParameterSpec);

            return keyGenerator.generateKey();
        } catch (Exception exception) {
            throw new EncryptionServiceException("Unable to generate key.", exception);
        }
    }

    /**
     * Returns the stored key for the alias, or creates one on first use. The null password is what
     * keystore entries take.
     */
    static Key getKey(String keyAlias) {
        try {
            return sKeyStore.containsAlias(keyAlias) ? sKeyStore.getKey(keyAlias, null) : generateKey(keyAlias);
        } catch (Exception exception) {
            throw new EncryptionServiceException("Encryption key not found.", exception);
        }
    }

    static String encrypt(String plainText, Key encryptionKey) {
        try {
            Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
            // Initialising without parameters lets the cipher pick a fresh random IV on each call,
            // so the same text encrypts differently each time and the IV must be saved for
            // decryption.
            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey);
            String iv = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);

            SharedPreferencesEntry sharedPreferencesEntry = new SharedPreferencesEntry();
            sharedPreferencesEntry.setIv(iv);
            // doFinal returns the ciphertext with the GCM authentication tag appended.
            // Base64.DEFAULT may insert line breaks, which Base64.decode accepts.
            sharedPreferencesEntry.setEncryption(Base64.encodeToString(cipher.doFinal(plainText.getBytes(UTF_8)), Base64.DEFAULT));

            return SharedPreferencesEntryJSONConverter.toJSONString(sharedPreferencesEntry);
        } catch (Exception exception) {
            throw new EncryptionServiceException("Unable to encrypt or serialize text in clear.", exception);
        }
    }

    /**
     * Reverses encrypt: it takes the JSON string encrypt produced and the same key. A wrong key,
     * an altered ciphertext or a wrong IV fails the GCM tag check in doFinal and is rethrown as
     * EncryptionServiceException.
     */
    static String decrypt(String jsonString, Key encryptionKey) {
        try {
            SharedPreferencesEntry sharedPreferencesEntry = SharedPreferencesEntryJSONConverter.fromJSONString(jsonString);
            byte[] iv = Base64.decode(sharedPreferencesEntry.getIv(), Base64.DEFAULT);
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(AUTHENTICATION_TAG_BIT_LENGTH, iv);
            Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, encryptionKey, gcmParameterSpec);
            byte[] encryptedValue = Base64.decode(sharedPreferencesEntry.getEncryption(), Base64.DEFAULT);

            return new String(cipher.doFinal(encryptedValue), UTF_8);
        } catch (Exception exception) {
            throw new EncryptionServiceException("Unable to deserialize or decrypt encrypted text.", exception);
        }
    }
}
