package com.adobe.ims.push.android.auxiliary;

import com.adobe.ims.push.android.generator.Base32;
import com.adobe.ims.push.android.generator.HashOtpGenerator;
import com.adobe.ims.push.android.model.Account;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the requests sent to the push backend. Each one carries the account id and a signature:
 * the HOTP code of the account's secret over the given nonce, which the backend can compute too.
 */
public final class HttpHelper {
  public static final String HEADER_ACCOUNT_ID = "X-Account-Id";
  public static final String HEADER_SIGNATURE = "X-Signature";
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  private HttpHelper() {
  }

  /**
   * @param body the request body; null sends an empty body.
   */
  public static Request buildPostRequest(String body, String url, Account account, String nonce) {
    return signedRequest(url, account, nonce)
        .post(RequestBody.create(JSON, body == null ? "" : body))
        .build();
  }

  public static Request buildGetRequest(String url, Account account, String nonce) {
    return signedRequest(url, account, nonce).get().build();
  }

  private static Request.Builder signedRequest(String url, Account account, String nonce) {
    int signature = new HashOtpGenerator().generateCode(Base32.decode(account.getSecret()), nonce);
    return new Request.Builder()
        .url(url)
        .header(HEADER_ACCOUNT_ID, account.getId())
        .header(HEADER_SIGNATURE, String.valueOf(signature));
  }
}
