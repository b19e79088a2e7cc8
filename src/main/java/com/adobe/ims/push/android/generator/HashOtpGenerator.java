package com.adobe.ims.push.android.generator;

import android.util.Log;

import com.adobe.ims.push.android.auxiliary.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the HOTP algorithm described in RFC 4226.
 */
public class HashOtpGenerator implements OtpGenerator {
  private static final String TAG = "HashOtpGenerator";

  private final int lengthDivisor;
  private final HashType hashType;
  private final ThreadLocal<Mac> threadSafeHmac;

  public HashOtpGenerator() {
    this(6, HashType.SHA1);
  }

  /**
   * Constructor for class.
   *
   * @param codeLength length of generated code.
   * @param hashType the type of hash to use in generating the HMAC.
   */
  public HashOtpGenerator(final int codeLength, final HashType hashType) {
    // Only 5 to 8 digit codes are accepted; 10^8 still fits well in an int divisor.
    if (codeLength < 5 || codeLength > 8) {
      throw new IllegalStateException("Code length must be between 5 and 8");
    }
    if (hashType == null) {
      throw new IllegalStateException("Hash type must not be null");
    }
    this.hashType = hashType;

    // Use a divisor to get the correct code length.
    lengthDivisor = (int) Math.pow(10, codeLength);
    // A Mac is not thread-safe, so each thread keeps its own instance; it is re-keyed on every
    // hash call.
    threadSafeHmac = new ThreadLocal<Mac>() {
      @Override
      protected Mac initialValue() {
        try {
          return Mac.getInstance(hashType.algo);
        } catch (final NoSuchAlgorithmException e) {
          throw new IllegalStateException("Bad SHA algorithm in enum "
              + HashType.class.getName(), e);
        }
      }
    };
  }

  @Override
  public int generateCode(final byte[] sharedSecret, final long counter) {
    return moduloReduction(dynamicTruncation(hash(sharedSecret, counter)));
  }

  /**
   * This implements generateCode but derives the counter value from a
   * user-provided string.
   *
   * @param sharedSecret secret key
   * @param nonce string whose MD5 hash is used as the counter
   *
   * @return a calculated code
   */
  public int generateCode(final byte[] sharedSecret, final String nonce) {
    return moduloReduction(dynamicTruncation(hash(sharedSecret, getCounterFor(nonce))));
  }

  /**
   * Converts long counter to array of bytes and creates and returns HMAC hash.
   *
   * @param sharedSecret secret key
   * @param counter nonce value
   *
   * @return HMAC hash of shared secret and counter
   */
  private byte[] hash(byte[] sharedSecret, long counter) {
    final Mac hmac = threadSafeHmac.get();
    try {
      // Re-initialising each call lets one Mac per thread serve any secret.
      hmac.init(new SecretKeySpec(sharedSecret, hashType.algo));
    } catch (final InvalidKeyException ike) {
      throw new IllegalStateException("Invalid key for " + hashType, ike);
    }

    return hmac.doFinal(asByteArray(counter));
  }

  /**
   * This is the "dynamic truncation" method specified in RFC 4226.
   *
   * @param hash hash that needs to be truncated
   * @return 31-bit integer extracted from the hash
   */
  private int dynamicTruncation(final byte[] hash) {
    // The DT value is a 31bit int consisting of the four bytes (most to least
    // significant) starting at the offset given by the last byte.
    final int offset = hash[hash.length - 1] & 0x0f;
    // first byte has high bit dropped
    final int dt = (hash[offset] & 0x7f) << 24
            // remaining bytes are masked to undo sign extension
            | (hash[offset + 1] & 0xff) << 16
            | (hash[offset + 2] & 0xff) << 8
            | (hash[offset + 3] & 0xff);

    // Result is always non-negative, so the modulo below never yields a negative code.
    return dt;
  }

  private int moduloReduction(int dt) {
    // Leading zeros are dropped; callers must pad the int to the code length when showing it.
    return dt % lengthDivisor;
  }

  /**
   * Converts the counter to a big-endian byte array.
   *
   * @param counter
   *          value to be converted.
   * @return byte array of counter
   */
  private byte[] asByteArray(long counter) {
    // Big-endian order, e.g. counter 1 becomes seven zero bytes followed by 0x01.
    final byte[] data = new byte[8]; // long is always 8 bytes
    // we do this from LSB to MSB
    for (int i = data.length - 1; i >= 0; i--) {
      data[i] = (byte) (counter & 255L); // store least significant byte
      // the next of the counter
      counter >>= 8;
    }
    return data;
  }

  // This generator requires a counter, so use an md5 hash of a string for its
  // counter.
  private long getCounterFor(final String nonce) {
    try {
      final MessageDigest m = MessageDigest.getInstance("MD5");
      final byte[] hashBytes = m.digest(nonce.getBytes(StandardCharsets.UTF_8));
      // MD5 gives 16 bytes, so this is negative and only the first 8 hash bytes form the counter;
      // the padding branch handles a shorter digest.
      int capacityRemaining = 8 - hashBytes.length;
      final ByteBuffer bb = ByteBuffer.allocate(8);
      if (capacityRemaining > 0) {
        bb.put(new byte[capacityRemaining]);
      } else {
        capacityRemaining = 0;
      }
      bb.put(hashBytes, 0, 8 - capacityRemaining);
      ((Buffer) bb).flip();
      return bb.getLong();
    } catch (final NoSuchAlgorithmException e) {
      Utils.logStacktraceIfDebuggable(TAG, Log.getStackTraceString(e));
    }
    // Returned when MD5 is unavailable, making every nonce map to counter 0.
    return 0L;
  }

  @Override
  public String getType() {
    return "hotp";
  }
}
