/*
 * Produces time-based codes by dividing a time value by the step length and passing the quotient
 * as the counter to a wrapped HashOtpGenerator. A constructor can take a ready HOTP generator, a
 * HashType, or an algorithm name that is mapped to a HashType. Every constructor rejects steps
 * outside 1 to 3600, and the no-argument one uses a 30-second step, 6 digits and SHA1.
 */
package com.adobe.ims.push.android.generator;

/**
 * This implements Time-based One-Time Passwords, as described in RFC 6238.
 */
public class TimeOtpGenerator implements OtpGenerator {

  private final HashOtpGenerator hotpGenerator;
  private final long timeStepSeconds;

  public TimeOtpGenerator() {
    this(30L, 6, HashType.SHA1);
  }

  public TimeOtpGenerator(final long timeStepSeconds, final int codeLength, final HashType hash) {
    this(timeStepSeconds, new HashOtpGenerator(codeLength, hash));
  }

  /**
   * Matching is exact and case-sensitive, so "sha1" or "SHA-256" throws, and a null name throws
   * NullPointerException from the switch. The algorithm is checked before the step, so when both
   * are bad the algorithm error is the one reported.
   */
  public TimeOtpGenerator(final long timeStepSeconds, final int codeLength, final String algorithm) {
    final HashOtpGenerator hotpGenerator;
    switch (algorithm) {
      case "SHA1":
        hotpGenerator = new HashOtpGenerator(codeLength, HashType.SHA1);
        break;

      case "SHA256":
        hotpGenerator = new HashOtpGenerator(codeLength, HashType.SHA256);
        break;

      case "SHA512":
        hotpGenerator = new HashOtpGenerator(codeLength, HashType.SHA512);
        break;

      default:
        throw new IllegalStateException("The algorithm does not match any of the values");
    }

    if (timeStepSeconds < 1 || timeStepSeconds > 3600) {
      throw new IllegalStateException("Time step must be between 1 and 3600 seconds");
    }
    this.timeStepSeconds = timeStepSeconds;
    this.hotpGenerator = hotpGenerator;
  }

  /**
   * Construct.
   *
   * @param timeStepSeconds time step in seconds to increment the time counter
   * @param hotpGenerator a valid HOTP generator
   */
  public TimeOtpGenerator(final long timeStepSeconds, final HashOtpGenerator hotpGenerator) {
    if (timeStepSeconds < 1 || timeStepSeconds > 3600) {
      throw new IllegalStateException("Time step must be between 1 and 3600 seconds");
    }
    if (hotpGenerator == null) {
      throw new IllegalStateException("HOTP generator must not be null");
    }
    this.timeStepSeconds = timeStepSeconds;
    this.hotpGenerator = hotpGenerator;
  }

  /**
   * This uses integer division that truncates toward zero. With a step of 30, a time of 59 gives
   * counter 1 and a time of 60 gives counter 2, so every time within one step yields the same
   * code.
   */
  @Override
  public int generateCode(final byte[] key, final long time) {
    return hotpGenerator.generateCode(key, time / timeStepSeconds);
  }

  @Override
  public String getType() {
    return "totp";
  }
}
