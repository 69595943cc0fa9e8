/*
 * Runs over-the-air update tests under Robolectric against a loopback HTTP server that answers
 * /u.apk with a fixed body and records the Authorization header it receives. download() starts
 * OtaDownloadService with the update extras, waits for its worker thread, drains the main looper,
 * and then reads the shared static DownloadStateHolder.state map. The tests follow the saved file
 * through the install channel call and a FileUris content URI, check that a bad digest or a cancel
 * leaves no file, and drive InstallResultReceiver with each install status.
 */
package com.norvania.poly_music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sk.velvanex.otaupdate.InstallResultReceiver;
import unnamed.AodController;
import unnamed.DownloadStateHolder;
import unnamed.FileUris;
import unnamed.OtaUpdateBridge;
import unnamed.OtaUpdateStatus;

@RunWith(RobolectricTestRunner.class)
public class OtaTest {
  /**
   * The 12-character text repeated 50000 times gives a 600,000-byte body.
   */
  private static final byte[] BODY = "update-bytes".repeat(50000).getBytes();
  private final Application app = RuntimeEnvironment.getApplication();
  private HttpServer server;
  private String url;
  /**
   * Written on the server's handler thread and read after the download; it stays null until a
   * request arrives.
   */
  private String auth;

  @Before
  public void serve() throws Exception {
    // Port 0 lets the system pick a free port, which is read back into url after start().
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/u.apk", exchange -> {
      auth = exchange.getRequestHeaders().getFirst("Authorization");
      exchange.sendResponseHeaders(200, BODY.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(BODY);
      }
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/u.apk";
  }

  @After
  public void stop() {
    server.stop(0);
  }

  private Map<String, Object> download(String sha) throws Exception {
    Intent intent = new Intent(app, OtaDownloadService.class)
        .setAction("com.norvania.poly_music.OTA_START").putExtra("url", url)
        .putExtra("sha256", sha).putExtra("version_name", "2.0").putExtra("file_name", "u.apk")
        .putExtra("auth_header", "Bearer k");
    OtaDownloadService service =
        Robolectric.buildService(OtaDownloadService.class, intent).create().startCommand(0, 1).get();
    // The 20 s cap keeps a hung worker from blocking the run; the test then fails on the status
    // instead.
    service.worker.join(20000);
    // Runs any tasks the worker posted to the main thread before the state is read.
    shadowOf(Looper.getMainLooper()).idle();
    return DownloadStateHolder.state;
  }

  @Test
  public void downloadChecksDigestThenInstalls() throws Exception {
    // The expected digest is lowercase hex SHA-256 over BODY, 64 characters.
    String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(BODY));
    Map<String, Object> state = download(sha);
    assertEquals("done", state.get("status"));
    assertEquals("Bearer k", auth);
    File file = new File((String) state.get("path"));
    assertEquals(new File(app.getFilesDir(), "ota_update/u.apk"), file);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Reply reply = new Reply();
    // install goes through the channel MainActivity set up, and it starts an activity whose data
    // is the file's content URI.
    AodController.channel.call("install", MainActivityTest.args("path", file.getPath()), reply);
    Uri uri = shadowOf(app).getNextStartedActivity().getData();
    // Registers FileUris under the URI's own authority so the resolver can open it; reading back
    // BODY shows the URI maps to the downloaded file.
    Robolectric.setupContentProvider(FileUris.class, uri.getAuthority());
    try (InputStream in = app.getContentResolver().openInputStream(uri)) {
      assertArrayEquals(BODY, in.readAllBytes());
    }
    activity.finish();
  }

  @Test
  public void wrongDigestAndCancelLeaveNoFile() throws Exception {
    File file = new File(app.getFilesDir(), "ota_update/u.apk");
    // Sixty-four zeros is a well-formed hex digest that cannot equal BODY's, so the digest check
    // is what fails.
    Map<String, Object> state = download("0".repeat(64));
    assertEquals("error", state.get("status"));
    assertFalse(file.exists());

    OtaDownloadService service = Robolectric.setupService(OtaDownloadService.class);
    OtaDownloadService.cancelRequested.set(true);
    // download is called directly on the test thread with no auth header, skipping startCommand
    // and the worker.
    service.download(url, "0".repeat(64), "2.0", "u.apk", null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("cancelled", DownloadStateHolder.state.get("status"));
    assertFalse(file.exists());
  }

  @Test
  public void installResultReceiverBranches() {
    OtaUpdateBridge bridge = new OtaUpdateBridge();
    // The receiver reports through the static instance, so a fresh bridge is set there to collect
    // its events.
    OtaUpdateBridge.instance = bridge;
    InstallResultReceiver receiver = new InstallResultReceiver();
    receiver.onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS,
        PackageInstaller.STATUS_SUCCESS));
    // An intent with no EXTRA_STATUS is expected to be reported as an installation error that
    // carries the status message.
    receiver.onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "bad"));
    assertEquals(OtaUpdateStatus.INSTALLATION_DONE, bridge.events.get(0)[0]);
    assertEquals(OtaUpdateStatus.INSTALLATION_ERROR, bridge.events.get(1)[0]);
    assertEquals("bad", bridge.events.get(1)[1]);
    Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
    receiver.onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS,
        PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
    assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
    // PENDING_USER_ACTION starts the wrapped confirm intent but adds no event, so two events
    // remain.
    assertEquals(2, bridge.events.size());
  }
}
