/*
 * Robolectric tests for how MainActivity handles launch intents and the method calls Dart makes on
 * AodController.channel. Before each test the engine cache is emptied, no AOD launch or command is
 * left waiting, and a fresh activity is set up. call() sends one method with a map of arguments,
 * waits for backgroundExecutor and then for the main looper, and fails if no reply arrived. Calls
 * the activity sends towards Dart pile up in channel.sent, which sent() returns.
 */
package com.norvania.poly_music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import unnamed.AodChannel;
import unnamed.AodController;
import unnamed.ChannelCall;
import unnamed.DownloadStateHolder;
import unnamed.EngineCache;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  /**
   * The parked AOD launch and parked command are static, so a value left by an earlier test would
   * otherwise be delivered when this activity starts.
   */
  @Before
  public void launch() {
    EngineCache.getInstance().engines.clear();
    AodController.pendingAodLaunch = false;
    AodController.pendingCommand = null;
    start(new Intent(Intent.ACTION_MAIN));
  }

  /**
   * setup runs create, start and resume; the idle then runs work posted during them, such as
   * handing over a parked command.
   */
  private void start(Intent intent) {
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    activity = controller.get();
    idle();
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Reads alternating keys and values, so args("url", "x", "sha256", "y") gives {url=x, sha256=y};
   * a repeated key keeps its last value, and an odd count throws at pairs[i + 1].
   */
  static Map<String, Object> args(Object... pairs) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      map.put((String) pairs[i], pairs[i + 1]);
    }
    return map;
  }

  /**
   * The handler may do its work on backgroundExecutor and post the reply to the main looper, so
   * the call waits on an empty background task and then idles. The done check makes a method that
   * never replies fail, instead of the test reading an empty reply.
   */
  Reply call(String method, Object... pairs) throws Exception {
    Reply reply = new Reply();
    AodController.channel.call(method, args(pairs), reply);
    activity.backgroundExecutor.submit(() -> { }).get();
    idle();
    assertTrue(method + " replied", reply.done);
    return reply;
  }

  private List<ChannelCall> sent() {
    return AodController.channel.sent;
  }

  @Test
  public void aodLaunchExtraNotifiesDartAndPinsTheWindow() {
    app.getSharedPreferences("poly_aod_state", 0).edit()
        .putString("state_json", "{\"brightness\":0.2}").commit();
    EngineCache.getInstance().engines.clear();
    // Dart first gets launchAod and then the widget command "next". The launch extra is removed
    // from the intent, so handling the same intent again would not repeat the launch.
    start(new Intent().putExtra("poly_launch_aod", true).putExtra("poly_widget_cmd", "next"));
    assertEquals("launchAod", sent().get(0).method);
    assertEquals("next", sent().get(1).arguments);
    assertFalse(activity.getIntent().hasExtra("poly_launch_aod"));
    assertTrue(app.getSharedPreferences("poly_aod_state", 0).getBoolean("aod_active", false));
    assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
  }

  @Test
  public void widgetCommandOnNewIntentAndParkedCommands() {
    controller.newIntent(new Intent().putExtra("poly_widget_cmd", "prev"));
    idle();
    assertEquals("widgetCommand", sent().get(0).method);
    assertEquals("prev", sent().get(0).arguments);
    // A blank command is dropped, so the count stays at the one "prev" call.
    controller.newIntent(new Intent().putExtra("poly_widget_cmd", "  "));
    idle();
    assertEquals(1, sent().size());
    // Before the channel exists the command waits and is delivered on attach.
    AodController.pendingCommand = "play_pause";
    // The engines are cleared so the restarted activity builds a new channel, and the parked
    // command arrives on that channel and is then cleared.
    EngineCache.getInstance().engines.clear();
    start(new Intent());
    assertEquals("play_pause", sent().get(0).arguments);
    assertNull(AodController.pendingCommand);
  }

  @Test
  public void destroyResetsBrightnessAndForgetsTheActivity() {
    // A requested brightness of 5 is clamped to 1. After destroy the window reads -1, the platform
    // value for no override, and AodController.activity is cleared.
    MainActivity.setWindowBrightness(activity, 5f);
    assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    controller.destroy();
    idle();
    assertNull(AodController.activity);
    assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
  }

  @Test
  public void simpleQueries() throws Exception {
    // Each reply is checked for its type or value only; the unknown method gets a not-implemented
    // reply rather than an error.
    assertEquals(app.getApplicationInfo().sourceDir, call("apkPath").value);
    assertTrue(call("isUnmeteredWifi").value instanceof Boolean);
    assertTrue(call("canInstall").value instanceof Boolean);
    assertTrue(call("unknownMethod").notImplemented);
    // askPermission starts the platform screen for the unknown-app-sources setting, and
    // openMusicFolder replies true after starting a VIEW intent.
    call("askPermission");
    assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
        shadowOf(app).getNextStartedActivity().getAction());
    assertEquals(Boolean.TRUE, call("openMusicFolder").value);
    assertEquals("android.intent.action.VIEW", shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void systemProxyFromJvmProperties() throws Exception {
    // With none of the proxy properties set, the reply is null.
    assertNull(call("getSystemProxy").value);
    System.setProperty("http.proxyHost", " proxy.lan ");
    System.setProperty("http.proxyPort", "8080");
    // The nonProxyHosts value is split on "|", each part trimmed, and blank parts dropped, so "
    // localhost | |*.lan" gives [localhost, *.lan]. The host is trimmed as well, and the port
    // arrives as the int 8080.
    System.setProperty("http.nonProxyHosts", " localhost | |*.lan");
    try {
      Map<?, ?> proxy = (Map<?, ?>) call("getSystemProxy").value;
      assertEquals("proxy.lan", proxy.get("host"));
      assertEquals(8080, proxy.get("port"));
      assertEquals(Arrays.asList("localhost", "*.lan"), proxy.get("exclusions"));
    } finally {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      System.clearProperty("http.nonProxyHosts");
    }
  }

  @Test
  public void downloadCallsStartAndCancelTheService() throws Exception {
    // A digest that is not 64 characters long is refused with bad_args, and no service is started.
    assertEquals("bad_args", call("startBackgroundDownload", "url", "http://127.0.0.1/a",
        "sha256", "abc").errorCode);
    assertNull(shadowOf(app).getNextStartedService());
    // 64 hex characters pass the digest check. The URL is sent trimmed, a blank file name becomes
    // "poly-update.apk", and the auth header is passed through unchanged.
    String sha = "a".repeat(64);
    assertEquals(Boolean.TRUE, call("startBackgroundDownload", "url", " http://127.0.0.1/a ",
        "sha256", sha, "fileName", " ", "authHeader", "Bearer t").value);
    Intent start = shadowOf(app).getNextStartedService();
    assertEquals("com.norvania.poly_music.OTA_START", start.getAction());
    assertEquals("http://127.0.0.1/a", start.getStringExtra("url"));
    assertEquals("poly-update.apk", start.getStringExtra("file_name"));
    assertEquals("Bearer t", start.getStringExtra("auth_header"));
    call("cancelBackgroundDownload");
    // Cancelling both raises OtaDownloadService.cancelRequested and starts the service with the
    // cancel action.
    assertTrue(OtaDownloadService.cancelRequested.get());
    assertEquals("com.norvania.poly_music.OTA_CANCEL",
        shadowOf(app).getNextStartedService().getAction());
    // With no download state held, the state query replies null.
    DownloadStateHolder.state = null;
    assertNull(call("getBackgroundDownloadState").value);
  }

  @Test
  public void installOnlyFromTheUpdateFolder() throws Exception {
    File outside = new File(app.getFilesDir(), "x.apk");
    Files.write(outside.toPath(), new byte[] {1});
    // A file outside the "ota_update" folder is refused with bad_path even though it exists.
    assertEquals("bad_path", call("install", "path", outside.getPath()).errorCode);
    File dir = new File(app.getFilesDir(), "ota_update");
    dir.mkdirs();
    File apk = new File(dir, "u.apk");
    Files.write(apk.toPath(), new byte[] {1, 2});
    // The path goes through ".." but resolves back into "ota_update", so it is accepted; the check
    // works on the resolved path, not on the literal text.
    assertNull(call("install", "path", new File(dir, "../ota_update/u.apk").getPath()).errorCode);
    Intent view = shadowOf(app).getNextStartedActivity();
    // The file is handed to the installer as a content URI from the update provider with the
    // package-archive MIME type, not as a file path.
    assertEquals("application/vnd.android.package-archive", view.getType());
    assertEquals("content://com.norvania.poly_music.ota_update_provider/ota_update/u.apk",
        view.getData().toString());
  }

  @Test
  public void setIconSwitchesAliases() throws Exception {
    List<String> all = Arrays.asList("IconDefault", "IconDark");
    // A name missing from the "all" list is refused with bad_icon.
    assertEquals("bad_icon", call("setIcon", "name", "Nope", "all", all).errorCode);
    call("setIcon", "name", "IconDark", "all", all);
    PackageManager pm = app.getPackageManager();
    // The chosen alias is enabled and every other alias in the list is disabled, so only one
    // launcher icon stays active.
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
        new ComponentName(app, "com.norvania.poly_music.IconDark")));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
        new ComponentName(app, "com.norvania.poly_music.IconDefault")));
  }

  @Test
  public void musicFolderCalls() throws Exception {
    // The fake provider is registered under the "media" authority, so MediaStore calls from
    // SaveToMusicTask and the remove tasks reach its rows.
    FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    File source = new File(app.getFilesDir(), "t.m4a");
    Files.write(source.toPath(), new byte[] {1, 2, 3});
    // A blank file name and a missing source both reply false; with a missing source the row
    // inserted before the copy is deleted again.
    assertEquals(Boolean.FALSE, call("saveToMusicFolder", "sourcePath", source.getPath(),
        "fileName", " ").value);
    assertEquals(Boolean.FALSE, call("saveToMusicFolder", "sourcePath", "/nope",
        "fileName", "t.m4a").value);
    assertEquals(Boolean.TRUE, call("saveToMusicFolder", "sourcePath", source.getPath(),
        "fileName", "t.m4a").value);
    // The saved row sits under the Poly Music relative path and has been published with is_pending
    // 0 after the copy.
    assertEquals("Music/Poly Music/", media.rows.get(0).get("relative_path"));
    assertEquals(0, (int) media.rows.get(0).getAsInteger("is_pending"));
    // file(1) is the file the fake store keeps for its first row, and it holds the exact source
    // bytes.
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(media.file(1).toPath()));
    // The source changes to one byte, but skipIfExists keeps the existing entry, so the store
    // still has one row.
    Files.write(source.toPath(), new byte[] {4});
    call("saveToMusicFolder", "sourcePath", source.getPath(), "fileName", "t.m4a",
        "skipIfExists", true);
    assertEquals(1, media.rows.size());
    // Removing a name that is not there still replies true and leaves the row alone.
    assertEquals(Boolean.TRUE, call("removeFromMusicFolder", "fileNames",
        Arrays.asList("other.m4a")).value);
    assertEquals(1, media.rows.size());
    call("removeFromMusicFolder", "fileNames", Arrays.asList("t.m4a"));
    assertEquals(0, media.rows.size());
    // clearMusicFolder replies true and removes the new u.m4a row too, leaving the store empty.
    call("saveToMusicFolder", "sourcePath", source.getPath(), "fileName", "u.m4a");
    assertEquals(Boolean.TRUE, call("clearMusicFolder").value);
    assertEquals(0, media.rows.size());
  }
}
