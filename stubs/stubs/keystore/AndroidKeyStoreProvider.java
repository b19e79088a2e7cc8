/*
 * Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a java.security Provider
 * named "AndroidKeyStore" with a KeyStore and an AES KeyGenerator that takes a KeyGenParameterSpec
 * and keeps the key it makes under the spec's alias. The host registers it before the app starts
 * (Robolectric's test application and the start); the app's own code never does.
 */
package stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers a provider named AndroidKeyStore whose AES KeyGenerator files each key by the spec's
 * alias in one static map that the KeyStore reads, which lasts only for the process, unlike the
 * device store.
 */
public class AndroidKeyStoreProvider extends Provider {
  /** The keys of the device, by alias. */
  private static final Map<String, SecretKey> sKeys = new ConcurrentHashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "Device key store stand-in");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesKeyGenerator.class.getName());
  }

  /** Puts this provider in place of any earlier one of the same name. */
  public static void register() {
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new AndroidKeyStoreProvider());
  }

  public static class AesKeyGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec mSpec;
    private SecureRandom mRandom = new SecureRandom();

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      // Only the alias and key size of the spec are used; the purposes, block modes and paddings
      // that the real key store enforces are ignored.
      mSpec = (KeyGenParameterSpec) params;
      if (random != null) {
        mRandom = random;
      }
    }

    @Override
    protected void engineInit(SecureRandom random) {
      throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
    }

    @Override
    protected void engineInit(int keySize, SecureRandom random) {
      throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
    }

    @Override
    protected SecretKey engineGenerateKey() {
      byte[] bytes = new byte[(mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 128) / 8];
      mRandom.nextBytes(bytes);
      // Unlike a real AndroidKeyStore key, this key's raw bytes can be read back with getEncoded.
      SecretKey key = new SecretKeySpec(bytes, "AES");
      sKeys.put(mSpec.getKeystoreAlias(), key);
      return key;
    }
  }

  public static class Store extends KeyStoreSpi {

    @Override
    public Key engineGetKey(String alias, char[] password) {
      return sKeys.get(alias);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
      return sKeys.containsKey(alias);
    }

    @Override
    public void engineDeleteEntry(String alias) {
      sKeys.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
      return Collections.enumeration(sKeys.keySet());
    }

    @Override
    public int engineSize() {
      return sKeys.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
      return sKeys.containsKey(alias);
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
      return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
      return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
      return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      throw new UnsupportedOperationException("Keys are made by the KeyGenerator");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      throw new UnsupportedOperationException("Keys are made by the KeyGenerator");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
      throw new UnsupportedOperationException("No certificates are kept");
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
      return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
      return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException("The device keeps its keys");
    }
  }
}
