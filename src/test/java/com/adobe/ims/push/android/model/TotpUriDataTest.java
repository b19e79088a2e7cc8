/*
 * Parses otpauth links through TotpUriData's constructor, checking decoding, defaults and which
 * links throw QrCodeException.
 */
package com.adobe.ims.push.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TotpUriDataTest {

  @Test
  public void parametersAreReadAndDecoded() throws Exception {
    // The label is percent-decoded (%20, %40) and the issuer parameter turns + into a space, so
    // both issuers read Example Co and agree.
    TotpUriData data = new TotpUriData("otpauth://totp/Example%20Co:alice%40example.com"
        + "?secret=JBFHX9CSUMMI2IFV&issuer=Example+Co&digits=8&period=60&algorithm=SHA256");
    assertEquals("alice@example.com", data.getAccount());
    assertEquals("Example Co", data.getIssuer());
    assertEquals("JBFHX9CSUMMI2IFV", data.getSecret());
    assertEquals(Integer.valueOf(8), data.getDigits());
    assertEquals(Integer.valueOf(60), data.getPeriod());
    assertEquals("SHA256", data.getAlgorithm());
  }

  @Test
  public void missingValuesTakeTheirDefaults() throws Exception {
    // With no issuer parameter the issuer comes from the label before the colon; digits=x is no
    // number and falls back to 6, and a missing period and algorithm give 30 and SHA1.
    TotpUriData labelIssuer = new TotpUriData("otpauth://totp/Example:alice?secret=ABC&digits=x");
    assertEquals("Example", labelIssuer.getIssuer());
    assertEquals(Integer.valueOf(6), labelIssuer.getDigits());
    assertEquals(Integer.valueOf(30), labelIssuer.getPeriod());
    assertEquals("SHA1", labelIssuer.getAlgorithm());
    // A label without a colon is all account, and the issuer is the empty string, not null.
    TotpUriData noIssuer = new TotpUriData("otpauth://totp/alice?secret=ABC");
    assertEquals("alice", noIssuer.getAccount());
    assertEquals("", noIssuer.getIssuer());
  }

  @Test
  public void malformedLinksAreRejected() {
    // Rejected in turn: a scheme other than otpauth, no secret, a secret only in the fragment, an
    // issuer differing from the label's, negative digits, a period of -30 or 0, and an empty
    // account after the colon.
    String[] links = {
        "https://totp/Example:alice?secret=ABC",
        "otpauth://totp/Example:alice?issuer=Example",
        "otpauth://totp/Example:alice#secret=ABC",
        "otpauth://totp/Example:alice?secret=ABC&issuer=Other",
        "otpauth://totp/Example:alice?secret=ABC&digits=-1",
        "otpauth://totp/Example:alice?secret=ABC&period=-30",
        "otpauth://totp/Example:alice?secret=ABC&period=0",
        "otpauth://totp/Globex:?secret=GEZDGNBVGY3TQOJQ&issuer=Globex"};
    for (String link : links) {
      assertThrows(link, TotpUriData.QrCodeException.class, () -> new TotpUriData(link));
    }
  }
}
