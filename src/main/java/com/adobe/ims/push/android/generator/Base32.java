package com.adobe.ims.push.android.generator;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Decodes Base32 text (RFC 4648), the form in which TOTP secrets are shared.
 */
public final class Base32 {
  private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

  private Base32() {
  }

  /**
   * Letters may be in either case; padding at the end is ignored.
   *
   * @throws IllegalArgumentException for a character outside the alphabet.
   */
  public static byte[] decode(String encoded) {
    String text = encoded.toUpperCase(Locale.ROOT).replaceAll("=+$", "");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int buffer = 0;
    int bitsLeft = 0;
    for (char character : text.toCharArray()) {
      int value = ALPHABET.indexOf(character);
      if (value < 0) {
        throw new IllegalArgumentException("Not a Base32 character: " + character);
      }
      buffer = (buffer << 5) | value;
      bitsLeft += 5;
      if (bitsLeft >= 8) {
        bytes.write(buffer >> (bitsLeft - 8));
        bitsLeft -= 8;
      }
    }
    return bytes.toByteArray();
  }
}
