/*
 * Tests of Widevine licence acquisition against a loopback HTTP server that records every request
 * it gets. One test plays a DASH manifest whose ContentProtection carries a pssh and checks that
 * the refused licence request ends as one onVideoError and a heartbeat trackError. Another drives
 * WBMediaDrmCallback directly to check the POST, its headers, and how redirects and error codes
 * end. The last checks how DRMParams turns header values into text. serve must run before base or
 * the server is used, and stopServer shuts the server after each test.
 */
package com.wb.videoplayer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wb.goog.ellentube.SharedHost;
import com.wb.goog.ellentube.example.ReactHost;
import com.wb.videoplayer.model.DRMParams;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrmTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Filled on the server's handler thread and read on the test thread, hence a thread-safe list;
   * each entry joins method, path, Content-Type, X-Token and body with spaces, and a missing
   * header shows as null.
   */
  private final List<String> seen = new CopyOnWriteArrayList<>();
  private HttpServer server;
  private String base;

  @After
  public void stopServer() {
    // Null when the test never called serve.
    if (server != null) {
      server.stop(0);
    }
  }

  // Records each request; /ok answers, /307 and /308 redirect to /ok, /loop to itself, anything
  // else is refused (404).
  private void serve() throws IOException {
    // Port 0 asks for any free loopback port; base records the one bound.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // One context on / receives every path, so handle decides by path.
    server.createContext("/", this::handle);
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    byte[] body = ex.getRequestBody().readAllBytes();
    seen.add(ex.getRequestMethod() + " " + path + " " + type + " "
        + ex.getRequestHeaders().getFirst("X-Token") + " " + new String(body, UTF_8));
    int code = 404;
    byte[] answer = new byte[0];
    if (path.equals("/ok")) {
      code = 200;
      // Echoes the request body so a caller can tell which request got this key: a body of req
      // gives key for req.
      answer = ("key for " + new String(body, UTF_8)).getBytes(UTF_8);
    } else if (path.equals("/307") || path.equals("/308") || path.equals("/loop")) {
      // Only /308 answers 308; /307 and /loop answer 307, so the loop's final error code is 307.
      code = path.equals("/308") ? 308 : 307;
      ex.getResponseHeaders().add("Location", base + (path.equals("/loop") ? "/loop" : "/ok"));
    }
    // For HttpServer, -1 declares that no body follows, whereas 0 would mean a chunked body of
    // unknown length.
    ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
    // Closing the response stream ends the exchange.
    try (OutputStream out = ex.getResponseBody()) {
      out.write(answer);
    }
  }

  @Test
  public void drmVideoRefusedByTheLicenceServerEndsInAReportedError() throws Exception {
    serve();
    ReactHost host = SharedHost.get();
    // cenc:pssh holds base64, here of the text pssh-data.
    String pssh = Base64.getEncoder().encodeToString("pssh-data".getBytes(UTF_8));
    String mpd = SharedHost.file(dir.getRoot(), "video.mpd", "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\""
        + " xmlns:cenc=\"urn:mpeg:cenc:2013\" mediaPresentationDuration=\"PT30S\"><Period>"
        + "<AdaptationSet mimeType=\"video/mp4\"><ContentProtection><cenc:pssh>" + pssh
        + "</cenc:pssh></ContentProtection><Representation id=\"v\" bandwidth=\"800000\" width=\"640\""
        + " height=\"360\" codecs=\"avc1.4d401e\"/></AdaptationSet></Period></MPD>");
    // The licence URL is /refuse, which handle answers with 404.
    host.createView(91, "name", "job9", "src", JavaOnlyMap.of("src", mpd, "isDrm", true,
        "drmSystemParams", JavaOnlyMap.of("licenseServerUrl", base + "/refuse",
            "headers", JavaOnlyMap.of("X-Token", "abc"), "drmType", "widevine")));
    ReactHost.play(500);

    // Exactly one POST: its body is the pssh data, X-Token comes from drmSystemParams and the type
    // is application/octet-stream; no retry follows the 404.
    assertEquals(List.of("POST /refuse application/octet-stream abc pssh-data"), seen);
    List<ReactHost.JsEvent> errors = host.named("onVideoError");
    assertEquals(1, errors.size());
    ReadableMap error = (ReadableMap) errors.get(0).body;
    assertTrue(error.getString("error"), error.getString("error").contains("Error during license acquisition"));
    assertTrue(error.getInt("order") > 0);
    // (?s) lets .* cross line breaks, so the trackError line may sit anywhere in the log.
    assertTrue(SharedHost.logs("MediaHeartbeat").matches("(?s).*trackError .*error=.*Error during license acquisition.*"));
  }

  /**
   * Clears the record first so each call counts only its own requests; the key request carries
   * data req and a null URL, so it goes to base plus path.
   */
  private byte[] request(WBMediaDrmCallback callback, String path) throws IOException {
    seen.clear();
    callback.setLicenseServerUrl(base + path);
    return callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest("req".getBytes(UTF_8), null));
  }

  /**
   * Expects an IOException with the callback's message wrapping the HTTP status, after the given
   * number of requests reached the server.
   */
  private void assertFails(WBMediaDrmCallback callback, String path, int code, int requests) {
    try {
      request(callback, path);
      // fail throws AssertionError, which the IOException catch does not take, so a request that
      // succeeds fails the test.
      fail(path);
    } catch (IOException e) {
      assertEquals("Error during license acquisition", e.getMessage());
      assertEquals(code, ((HttpDataSource.InvalidResponseCodeException) e.getCause()).responseCode);
      assertEquals(requests, seen.size());
    }
  }

  @Test
  public void licenceRequestIsPostedWithHeadersAndFollowsUpToFiveRedirects() throws Exception {
    serve();
    WBMediaDrmCallback callback = new WBMediaDrmCallback(new DefaultHttpDataSourceFactory("test"));
    // The Content-Type given here is text/plain, yet the server records application/octet-stream,
    // so the callback's own type wins.
    callback.setKeyRequestProperties(new HashMap<>(Map.of("X-Token", "abc", "Content-Type", "text/plain")));
    String ok = "POST /ok application/octet-stream abc req";

    assertEquals("key for req", new String(request(callback, "/ok"), UTF_8));
    assertEquals(List.of(ok), seen);
    // Each redirect costs two requests, both POSTs with the same header and body, so method and
    // body survive 307 and 308.
    for (String redirect : List.of("/307", "/308")) {
      assertEquals("key for req", new String(request(callback, redirect), UTF_8));
      assertEquals(List.of("POST " + redirect + " application/octet-stream abc req", ok), seen);
    }
    // The first request plus five followed redirects make 6, then the last 307 is reported.
    assertFails(callback, "/loop", 307, 6);
    // A 404 is not retried: one request.
    assertFails(callback, "/404", 404, 1);
  }

  @Test
  public void drmParamsCopyHeaderValuesAsText() {
    // Values of other types become text: 2.0 gives "2.0" and true gives "true".
    HashMap<String, Object> headers = JavaOnlyMap.of("X-Token", "abc", "X-Version", 2.0, "X-Test", true).toHashMap();
    assertEquals(Map.of("X-Token", "abc", "X-Version", "2.0", "X-Test", "true"),
        new DRMParams("u", headers, "widevine").headers);
    // Null and empty headers both give an empty map, not null.
    assertTrue(new DRMParams("u", null, "widevine").headers.isEmpty());
    assertTrue(new DRMParams("u", new HashMap<>(), "widevine").headers.isEmpty());
  }
}
