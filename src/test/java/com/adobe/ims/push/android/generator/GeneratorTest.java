/*
 * Checks the OTP generators against fixed code tables: HashOtpGenerator by counter and
 * TimeOtpGenerator by Unix time for three hashes. It also compares the nonce form with the counter
 * taken from its MD5 digest, and checks the bounds the constructors enforce with
 * IllegalStateException.
 */
package com.adobe.ims.push.android.generator;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import org.junit.Test;

public class GeneratorTest {
  private static final byte[] SEED20 = "12345678901234567890".getBytes(US_ASCII);

  @Test
  public void hotpMatchesRfc4226() {
    // The array index is the counter, 0 to 9.
    int[] expected = {755224, 287082, 359152, 969429, 338314, 254676, 287922, 162583, 399871, 520489};
    HashOtpGenerator generator = new HashOtpGenerator();
    for (int counter = 0; counter < expected.length; counter++) {
      assertEquals(expected[counter], generator.generateCode(SEED20, counter));
    }
  }

  @Test
  public void totpMatchesRfc6238ForEachHash() {
    String seed = "1234567890123456789012345678901234567890123456789012345678901234";
    long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
    int[][] expected = {
        {94287082, 7081804, 14050471, 89005924, 69279037, 65353130},
        {46119246, 68084774, 67062674, 91819424, 90698825, 77737706},
        {90693936, 25091201, 99943326, 93441116, 38618901, 47863826}};
    String[] algorithms = {"SHA1", "SHA256", "SHA512"};
    // One ASCII digit string is cut to 20, 32 and 64 bytes, one key length per hash, in the order
    // of algorithms and of the rows of expected.
    int[] seedLengths = {20, 32, 64};
    for (int a = 0; a < algorithms.length; a++) {
      // Arguments are step seconds, digits and hash name; at time 59 the counter is 59 / 30 = 1,
      // and the SHA1 code 94287082 ends in 287082, the HOTP code for counter 1.
      TimeOtpGenerator generator = new TimeOtpGenerator(30, 8, algorithms[a]);
      byte[] key = seed.substring(0, seedLengths[a]).getBytes(US_ASCII);
      for (int t = 0; t < times.length; t++) {
        assertEquals(algorithms[a] + " at " + times[t], expected[a][t], generator.generateCode(key, times[t]));
      }
    }
  }

  @Test
  public void nonceCodeIsTheHotpOfTheNoncesMd5() throws Exception {
    byte[] md5 = MessageDigest.getInstance("MD5").digest("id-1ACCEPT".getBytes(UTF_8));
    // ByteBuffer reads big-endian, so the counter is the first eight digest bytes as a signed
    // long, which may be negative.
    long counter = ByteBuffer.wrap(md5, 0, 8).getLong();
    HashOtpGenerator generator = new HashOtpGenerator();
    assertEquals(generator.generateCode(SEED20, counter), generator.generateCode(SEED20, "id-1ACCEPT"));
  }

  @Test
  public void lengthStepAndAlgorithmAreBounded() {
    // Length only trims the same value: counter 0 gives 755224 at six digits, 55224 at five and
    // 84755224 at eight.
    assertEquals(55224, new HashOtpGenerator(5, HashType.SHA1).generateCode(SEED20, 0));
    assertEquals(84755224, new HashOtpGenerator(8, HashType.SHA1).generateCode(SEED20, 0));
    // Five to eight digits are accepted; four, nine and a null hash throw.
    assertThrows(IllegalStateException.class, () -> new HashOtpGenerator(4, HashType.SHA1));
    assertThrows(IllegalStateException.class, () -> new HashOtpGenerator(9, HashType.SHA1));
    assertThrows(IllegalStateException.class, () -> new HashOtpGenerator(6, null));
    // Step 1 makes time 2 counter 2, so 359152; step 3600 makes 3659 counter 1, the same code as
    // time 59 at step 30.
    assertEquals(359152, new TimeOtpGenerator(1, 6, HashType.SHA1).generateCode(SEED20, 2));
    assertEquals(94287082, new TimeOtpGenerator(3600, 8, HashType.SHA1).generateCode(SEED20, 3659));
    // Steps 0 and 3601 throw while 1 and 3600 work, and the hash name MD5 throws.
    assertThrows(IllegalStateException.class, () -> new TimeOtpGenerator(0, 6, "SHA1"));
    assertThrows(IllegalStateException.class, () -> new TimeOtpGenerator(3601, 6, HashType.SHA1));
    assertThrows(IllegalStateException.class, () -> new TimeOtpGenerator(30, 6, "MD5"));
  }
}
