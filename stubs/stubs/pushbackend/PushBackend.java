/*
 * Stand-in for the push backend behind BuildConfig.URL_BASE, a sign-in service that can't be had
 * here: a plain HTTP server on 127.0.0.1. It keeps the device registrations and the pending sign-in
 * requests of each account, serves them as the JSON array that AuthenticationRequest reads, takes
 * the answers and drops answered requests. newRequest gives it a sign-in request and hands back
 * the push message for it, which the host delivers to NotificationService as FCM would. Every
 * request it receives is recorded, headers included, so the host can check their signatures.
 */
package stubs.pushbackend;

import com.adobe.ims.push.android.auxiliary.HttpHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushBackend {

  /** One request as the backend received it. */
  public static class Received {
    public final String method;
    public final String path;
    public final String accountId;
    public final String signature;
    public final String body;

    Received(String method, String path, String accountId, String signature, String body) {
      this.method = method;
      this.path = path;
      this.accountId = accountId;
      this.signature = signature;
      this.body = body;
    }
  }

  private final HttpServer mServer;
  /** Device registrations (the registration body) by account id. */
  private final Map<String, JSONObject> mRegistrations = new ConcurrentHashMap<>();
  /** Pending sign-in requests by notification id. */
  private final Map<String, JSONObject> mPending = new ConcurrentHashMap<>();
  /** Answers (ACCEPT or REJECT) by notification id. */
  private final Map<String, String> mAnswers = new ConcurrentHashMap<>();
  private final List<Received> mReceived = new CopyOnWriteArrayList<>();

  public PushBackend() throws IOException {
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    mServer.createContext("/", this::handle);
    mServer.start();
  }

  /** The base URL to put in BuildConfig.URL_BASE. */
  public String getUrl() {
    return "http://127.0.0.1:" + mServer.getAddress().getPort();
  }

  public void stop() {
    mServer.stop(0);
  }

  /**
   * Stores a sign-in request for the account and returns the push message data for it.
   *
   * @param lifetime milliseconds for which the request can be answered.
   */
  public Map<String, String> newRequest(String username, String issuer, String source, String ip,
                                        String geoInfo, int lifetime) throws JSONException {
    JSONObject request = new JSONObject()
        .put("notificationId", UUID.randomUUID().toString())
        .put("username", username)
        .put("issuer", issuer)
        .put("createdAt", System.currentTimeMillis())
        .put("lifetime", lifetime)
        .put("source", source)
        .put("ip", ip)
        .put("geoInfo", geoInfo);
    mPending.put(request.getString("notificationId"), request);
    JSONObject push = new JSONObject();
    for (String key : new String[]{"notificationId", "username", "issuer", "createdAt", "lifetime"}) {
      push.put(key, request.get(key));
    }
    return Collections.singletonMap("default", push.toString());
  }

  public JSONObject getRegistration(String accountId) {
    return mRegistrations.get(accountId);
  }

  public boolean isPending(String notificationId) {
    return mPending.containsKey(notificationId);
  }

  public String getAnswer(String notificationId) {
    return mAnswers.get(notificationId);
  }

  public List<Received> getReceived() {
    return mReceived;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String accountId = exchange.getRequestHeaders().getFirst(HttpHelper.HEADER_ACCOUNT_ID);
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    mReceived.add(new Received(exchange.getRequestMethod(), path, accountId,
        exchange.getRequestHeaders().getFirst(HttpHelper.HEADER_SIGNATURE), body));
    int status = 200;
    String response = "";
    try {
      if (accountId == null) {
        status = 401;
      } else if (path.endsWith("/registration")) {
        mRegistrations.put(accountId, new JSONObject(body));
      } else if (path.endsWith("/unregister")) {
        mRegistrations.remove(accountId);
      } else if (path.endsWith("/notifications")) {
        JSONArray requests = new JSONArray();
        for (JSONObject request : mPending.values()) {
          if (request.getString("username").equalsIgnoreCase(accountId)) {
            requests.put(request);
          }
        }
        response = requests.toString();
      } else if (path.contains("/authentication/")) {
        String notificationId = path.substring(path.lastIndexOf('/') + 1);
        if (mPending.remove(notificationId) == null) {
          status = 404;
        } else {
          mAnswers.put(notificationId, body);
        }
      } else {
        status = 404;
      }
    } catch (JSONException e) {
      status = 400;
    }
    byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
