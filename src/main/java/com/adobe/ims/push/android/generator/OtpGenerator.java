package com.adobe.ims.push.android.generator;

/**
 * Produces numeric codes from a key and a moving value such as a counter or time.
 */
public interface OtpGenerator {

  /**
   * This generates a single timed code based on the provided parameters.
   *
   * @param key the user key
   * @param value a value that changes over time
   * @return a generated code
   */
  int generateCode(byte[] key, long value);

  /**
   * @return the identifier for this type of generator
   */
  String getType();
}
