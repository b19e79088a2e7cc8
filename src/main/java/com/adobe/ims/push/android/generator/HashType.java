package com.adobe.ims.push.android.generator;

/**
 * This is simply a type-safe way to apply the argument to the Mac algorithm name.
 */
public enum HashType {
  /** The SHA1 (legacy) algorithm. */
  SHA1("HmacSHA1", 160),
  /** The SHA-256 algorithm. */
  SHA256("HmacSHA256", 256),
  /** The SHA-512 algorithm. */
  SHA512("HmacSHA512", 512);

  /** The algorithm name */
  public final String algo;
  /** The size in number of bit of the output of this hash algorithm. */
  public final int keyBitCount;

  private HashType(final String algo, final int numBits) {
    this.algo = algo;
    keyBitCount = numBits;
  }
}
