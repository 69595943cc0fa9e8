/*
 * Hosts the Flutter UI, answers its platform-channel calls, and routes launch intents that carry
 * an always-on-display flag or a widget command. onCreate and onNewIntent read the launch extras
 * and then remove them, so each acts once. Each extra goes to the AodController channel on its
 * main handler when that channel exists, and is parked in AodController's pending fields
 * otherwise. handleMethodCall switches on the method name and replies through the ChannelResult,
 * either directly or by handing the result to a task queued on a single-thread background
 * executor. The static brightness helpers pin the window over the lock screen at a chosen
 * brightness, and the reset helper undoes that.
 */
package com.norvania.poly_music;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityTask;
import unnamed.AodChannel;
import unnamed.AodController;
import unnamed.AodState;
import unnamed.BrightnessTask;
import unnamed.CachedEngine;
import unnamed.ChannelCall;
import unnamed.ChannelResult;
import unnamed.ChannelTask;
import unnamed.DecorViewController;
import unnamed.DispatchTask;
import unnamed.DownloadStateHolder;
import unnamed.FileUris;
import unnamed.FlutterHostActivity;
import unnamed.InsetsControllerApi20;
import unnamed.InsetsControllerApi26;
import unnamed.InsetsControllerApi30;
import unnamed.InsetsControllerApi35;
import unnamed.InsetsControllerImpl;
import unnamed.OtaUpdateBridge;
import unnamed.PolyAodRenderer;
import unnamed.RemoveFromMusicTask;
import unnamed.SaveToMusicTask;
import unnamed.ServiceStarter;

public final class MainActivity extends FlutterHostActivity {

  /**
   * One worker thread, so the clear, remove and save tasks queued here run one at a time in
   * submission order and never overlap.
   */
  public final ExecutorService backgroundExecutor =
      Executors.newSingleThreadExecutor();

  /**
   * Both extras may arrive in one intent. The AOD block does not return, so a widget command in
   * the same intent is still handled after it.
   */
  public final void processLaunchIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    if (intent.getBooleanExtra("poly_launch_aod", false)) {
      // Removing the extra means that reprocessing the same intent, for example when onCreate
      // reads getIntent again, does not launch AOD a second time.
      intent.removeExtra("poly_launch_aod");
      AodState aodState = PolyAodRenderer.loadState(this);
      Context applicationContext = getApplicationContext();
      // AOD is marked active before the brightness task and the channel notification are queued.
      AodController.setAodActive(applicationContext, true);
      // The brightness saved in the stored AOD state is handed to the UI-thread task.
      float brightness = aodState.brightness;
      runOnUiThread(new BrightnessTask(
          this,
          brightness,
          0
      ));
      AodChannel channel = AodController.channel;
      // With no channel attached yet, the launch is recorded in pendingAodLaunch instead of being
      // dropped.
      if (channel != null) {
        AodController.mainHandler.post(new ChannelTask(channel,
            1
        ));
      } else {
        AodController.pendingAodLaunch = true;
      }
    }
    String cmd = intent.getStringExtra("poly_widget_cmd");
    // A null command, or one that isBlank rejects, ends processing, and in that case the extra is
    // left on the intent.
    if (cmd == null || StringsKt.isBlank(cmd)) {
      return;
    }
    intent.removeExtra("poly_widget_cmd");
    AodChannel channel = AodController.channel;
    // With a live channel the command is posted as a DispatchTask with code 15. Otherwise only the
    // latest command is kept, because pendingCommand holds a single string.
    if (channel != null) {
      AodController.mainHandler.post(new DispatchTask(
          channel,
          15,
          cmd
      ));
    } else {
      AodController.pendingCommand = cmd;
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AodController.appContext = getApplicationContext();
    // The static reference is set here and cleared in onDestroy only if it still points to this
    // instance.
    AodController.activity = this;
    processLaunchIntent(getIntent());
  }

  /**
   * Attaches the app to its engine: Dart's calls on the channel go to handleMethodCall, the channel
   * becomes AodController.channel, launches parked before it existed are delivered, and the OTA
   * bridge is set up.
   */
  @Override
  public final void configureFlutterEngine(CachedEngine engine) {
    AodChannel channel = engine.channel(AodController.CHANNEL_NAME);
    channel.setMethodCallHandler((call, result) -> {
      try {
        handleMethodCall(this, call, result);
      } catch (IOException e) {
        result.error("io_error", e.getMessage(), null);
      }
    });
    AodController.channel = channel;
    if (AodController.pendingAodLaunch) {
      AodController.pendingAodLaunch = false;
      AodController.mainHandler.post(new ChannelTask(channel, 1));
    }
    if (AodController.pendingCommand != null) {
      AodController.mainHandler.post(new DispatchTask(channel, 15, AodController.pendingCommand));
      AodController.pendingCommand = null;
    }
    OtaUpdateBridge.instance = new OtaUpdateBridge();
  }

  @Override
  public final void onDestroy() {
    // Queued on the UI thread before the static activity reference is cleared.
    runOnUiThread(new ActivityTask(
        7,
        this
    ));
    // The identity check stops a newer instance, registered before this one is destroyed, from
    // being unregistered.
    if (AodController.activity == this) {
      AodController.activity = null;
    }
    super.onDestroy();
  }

  @Override
  public final void onNewIntent(
      Intent intent
  ) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this intent rather than the original launch
    // intent.
    setIntent(intent);
    processLaunchIntent(intent);
  }

  /**
   * Every branch returns after answering or queuing work, so falling out of the switch means an
   * unknown method and notImplemented. IOException from canonicalizing paths in install propagates
   * to the caller.
   */
  public static void handleMethodCall(
      MainActivity activity,
      ChannelCall call,
      ChannelResult result
  ) throws IOException {
    // Shared empty list, used as the default for missing list arguments and as the default proxy
    // exclusion list.
    List emptyList = CollectionsKt.emptyList();
    switch (call.method) {
      case "clearMusicFolder": {
        // This branch sends no reply itself; the queued task is given the result object.
        activity.backgroundExecutor.execute(new DispatchTask(
            activity,
            4,
            result
        ));
        return;
      }
      case "openMusicFolder": {
        boolean folderExists = false;
        try {
          File folder = new File(Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_MUSIC),
              "Poly Music"
          );
          // When the folder is not seen as a directory on SDK 29 and later, it counts as existing
          // if MediaStore has at least one audio row whose relative_path is exactly Music/Poly
          // Music/.
          if (folder.isDirectory()) {
            folderExists = true;
          } else if (Build.VERSION.SDK_INT >= 29) {
            String relPath = Environment.DIRECTORY_MUSIC + "/Poly Music/";
            Cursor spCursor = activity.getContentResolver()
                .query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID},
                    "relative_path = ?",
                    new String[]{relPath},
                    null
                );
            if (spCursor != null) {
              try {
                folderExists = spCursor.moveToFirst();
              } catch (Throwable t) {
                // On an exception the cursor is closed with the throwable attached and the
                // exception is rethrown to the outer catch. Otherwise it is closed normally after
                // moveToFirst.
                CloseableKt.closeFinally(spCursor, t);
                throw t;
              }
              spCursor.close();
            }
          }
        } catch (Throwable t) {
          // On failure, still try the app's own folder first.
          folderExists = true;
        }
        // Document URIs for the external storage provider, whose document id is the volume name
        // primary followed by a path relative to it.
        Uri uriPoly = DocumentsContract.buildDocumentUri(
            "com.android.externalstorage.documents",
            "primary:Music/Poly Music"
        );
        Uri uriMusic = DocumentsContract.buildDocumentUri(
            "com.android.externalstorage.documents",
            "primary:Music"
        );
        Uri startUri = folderExists ? uriPoly : uriMusic;
        // Attempt order: directory MIME type, then resource/folder, then a plain VIEW with no
        // type, then the Music root if the Poly folder was chosen, then a file manager's launcher.
        // Each step runs only when every earlier one failed.
        boolean ok = tryStartActivity(
            activity,
            new Intent(
                Intent.ACTION_VIEW
            ).setDataAndType(
                startUri,
                "vnd.android.document/directory"
            )
        );
        if (!ok) {
          ok = tryStartActivity(
              activity,
              new Intent(
                  Intent.ACTION_VIEW
              ).setDataAndType(
                  startUri,
                  "resource/folder"
              )
          );
        }
        if (!ok) {
          ok = tryStartActivity(
              activity,
              new Intent(
                  Intent.ACTION_VIEW,
                  startUri
              )
          );
        }
        // Skipped when startUri already is the Music root, since that exact intent was the first
        // attempt.
        if (!ok && !Intrinsics.areEqual(startUri, uriMusic)) {
          ok = tryStartActivity(
              activity,
              new Intent(
                  Intent.ACTION_VIEW
              ).setDataAndType(
                  uriMusic,
                  "vnd.android.document/directory"
              )
          );
        }
        if (!ok) {
          // Fall back to launching a known file manager app.
          List<String> explorerPackages = CollectionsKt.listOf(new String[]{
              "com.google.android.documentsui",
              "com.android.documentsui",
              "com.sec.android.app.myfiles",
              "com.mi.android.globalFileexplorer",
              "com.android.fileexplorer"
          });
          // getLaunchIntentForPackage gives null for apps that are not installed. The loop stops
          // at the first package whose launch intent starts.
          for (String pkg : explorerPackages) {
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
            if (null != launch && tryStartActivity(
                activity,
                launch
            )) {
              ok = true;
              break;
            }
          }
        }
        // Replies false only when every attempt threw.
        result.success(ok);
        return;
      }
      case "apkPath": {
        // Replies with the file path of the installed base APK.
        result.success(activity.getApplicationInfo().sourceDir);
        return;
      }
      case "isUnmeteredWifi": {
        // True for any Wi-Fi or Ethernet transport, or for any network that reports not-metered.
        // False when there is no connectivity service, no active network or no capabilities.
        boolean isWifi = false;
        Object service = activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = service instanceof ConnectivityManager
            ? (ConnectivityManager) service
            : null;
        if (null != cm) {
          Network net = cm.getActiveNetwork();
          NetworkCapabilities caps = null != net
              ? cm.getNetworkCapabilities(net)
              : null;
          isWifi = null != caps && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
              || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
              || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
        }
        result.success(isWifi);
        return;
      }
      case "canInstall": {
        // canRequestPackageInstalls exists only from SDK 26, so older versions answer true.
        boolean allowed = Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls();
        result.success(allowed);
        return;
      }
      case "startBackgroundDownload": {
        // Each string argument is trimmed and a missing one becomes empty, so the later checks
        // only need to test length.
        String rawUrl = (String) call.argument("url");
        String url = null != rawUrl ? StringsKt.trim(rawUrl).toString() : null;
        if (null == url) {
          url = "";
        }
        String rawSha = (String) call.argument("sha256");
        String sha = null != rawSha ? StringsKt.trim(rawSha).toString() : null;
        if (null == sha) {
          sha = "";
        }
        String rawVer = (String) call.argument("versionName");
        String ver = null != rawVer ? StringsKt.trim(rawVer).toString() : null;
        if (null == ver) {
          ver = "";
        }
        String rawFn = (String) call.argument("fileName");
        String fn = null != rawFn ? StringsKt.trim(rawFn).toString() : null;
        if (null == fn) {
          fn = "";
        }
        // An empty file name, after trimming, falls back to poly-update.apk.
        if (fn.length() == 0) {
          fn = "poly-update.apk";
        }
        String auth = (String) call.argument("authHeader");
        // Only the length of the digest is checked, not its characters. For example, a
        // 63-character sha256 or an empty url replies bad_args and starts no service.
        if (0 == url.length() || 64 != sha.length()) {
          result.error("bad_args",
              "missing url or sha256",
              null
          );
          return;
        }
        Context appContext = activity.getApplicationContext();
        Intent intent = new Intent(appContext, OtaDownloadService.class);
        intent.setAction("com.norvania.poly_music.OTA_START");
        intent.putExtra("url", url);
        intent.putExtra("sha256", sha);
        intent.putExtra("version_name", ver);
        intent.putExtra("file_name", fn);
        // The auth header is passed untrimmed, and only when it is not blank.
        if (null != auth && !StringsKt.isBlank(auth)) {
          intent.putExtra("auth_header", auth);
        }
        ServiceStarter.startForegroundService(appContext, intent);
        // Replies true once the start request is made, without waiting for the download.
        result.success(Boolean.TRUE);
        return;
      }
      case "cancelBackgroundDownload": {
        Context appContext = activity.getApplicationContext();
        // The flag is set before the intent is sent, so it is set even if startService throws,
        // which is swallowed. The call always replies null.
        OtaDownloadService.cancelRequested.set(true);
        Intent intent = new Intent(appContext, OtaDownloadService.class);
        intent.setAction("com.norvania.poly_music.OTA_CANCEL");
        try {
          appContext.startService(intent);
        } catch (Throwable ignored) {
        }
        result.success(null);
        return;
      }
      case "getBackgroundDownloadState": {
        // Replies with DownloadStateHolder.state as it is.
        result.success(DownloadStateHolder.state);
        return;
      }
      case "askPermission": {
        // Opens this app's unknown-sources settings screen on SDK 26 and later; below that nothing
        // is opened. The reply is null and does not wait for the user's choice.
        if (Build.VERSION.SDK_INT >= 26) {
          activity.startActivity(
              new Intent(
                  Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                  Uri.parse(
                      "package:" + activity.getPackageName()
                  )
              ).addFlags(
                  Intent.FLAG_ACTIVITY_NEW_TASK)
          );
        }
        result.success(null);
        return;
      }
      case "removeFromMusicFolder": {
        List<String> fileNames = (List<String>) call.argument("fileNames");
        // A missing fileNames becomes the empty list, and the task is still queued.
        if (null == fileNames) {
          fileNames = emptyList;
        }
        activity.backgroundExecutor.execute(new RemoveFromMusicTask(
            fileNames,
            activity,
            result
        ));
        return;
      }
      case "saveToMusicFolder": {
        String sourcePath = (String) call.argument("sourcePath");
        String fileName = (String) call.argument("fileName");
        String mimeType = (String) call.argument("mimeType");
        // mimeType defaults to audio/mp4, and skipIfExists defaults to false when absent.
        if (null == mimeType) {
          mimeType = "audio/mp4";
        }
        Boolean skipArg = (Boolean) call.argument("skipIfExists");
        boolean skipIfExists = null != skipArg && skipArg.booleanValue();
        File source = null != sourcePath
            ? new File(sourcePath)
            : null;
        // Invalid input replies false at once. Work is queued only for an existing regular source
        // file with a non-blank target name.
        if (null == source || !source.isFile() || null == fileName || StringsKt.isBlank(fileName)) {
          result.success(Boolean.FALSE);
          return;
        }
        activity.backgroundExecutor.execute(new SaveToMusicTask(
            activity,
            skipIfExists,
            fileName,
            source,
            mimeType,
            result
        ));
        return;
      }
      case "install": {
        String path = (String) call.argument("path");
        File file = null != path
            ? new File(path)
            : null;
        // Security: only allow installing files that sit directly in
        // the app's own update folder.
        File allowedDir = new File(activity.getFilesDir(),
            "ota_update"
        ).getCanonicalFile();
        // Both paths are canonicalized, so .. segments and symlinks are resolved before the parent
        // is compared. A file in a subfolder of ota_update has a different parent and is rejected.
        if (null == file || !file.isFile()
            || !Intrinsics.areEqual(file.getCanonicalFile().getParentFile(), allowedDir)) {
          result.error("bad_path",
              "not an update file",
              null
          );
          return;
        }
        // The file is exposed through the provider whose authority is the package name plus
        // .ota_update_provider. The read-grant flag lets the installer open it.
        Uri uri = FileUris.getUriForFile(activity,
            activity.getPackageName() + ".ota_update_provider",
            file
        );
        activity.startActivity(
            new Intent(
                Intent.ACTION_VIEW
            ).setDataAndType(uri,
                "application/vnd.android.package-archive"
            ).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION)
        );
        result.success(null);
        return;
      }
      case "setIcon": {
        List<String> allIcons = (List<String>) call.argument("all");
        if (null == allIcons) {
          allIcons = emptyList;
        }
        String name = (String) call.argument("name");
        // name must be one of the all list, otherwise bad_icon is returned and no component
        // changes.
        if (null == name || !allIcons.contains(name)) {
          result.error("bad_icon",
              "unknown icon",
              null
          );
          return;
        }
        PackageManager pm = activity.getPackageManager();
        // Each alias, resolved as packageName.alias, is enabled if it equals name and disabled
        // otherwise. Components not in the list are left as they are.
        for (String alias : allIcons) {
          ComponentName cn = new ComponentName(activity,
              activity.getPackageName() + "." + alias);
          pm.setComponentEnabledSetting(cn,
              Intrinsics.areEqual(alias,
                  name) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
              PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
              PackageManager.DONT_KILL_APP // do not kill the app
          );
        }
        result.success(null);
        return;
      }
      case "getSystemProxy": {
        // Returns the system proxy (or else the JVM proxy properties) as
        // host, port and exclusions; any failure degrades to "no proxy".
        String host = null;
        // -1 means no port, and the final check rejects any port not above zero.
        int port = -1;
        List<String> exclusions = emptyList;
        ProxyInfo pi = null;
        boolean fromSystemProxy = false;
        try {
          Object service = activity.getSystemService(Context.CONNECTIVITY_SERVICE);
          ConnectivityManager cm = service instanceof ConnectivityManager
              ? (ConnectivityManager) service
              : null;
          pi = null != cm ? cm.getDefaultProxy() : null;
          // The system proxy wins only when it has a non-blank host and a positive port. Its port
          // and exclusion list are read after this try, guided by fromSystemProxy.
          if (null != pi && null != pi.getHost() && !StringsKt.isBlank(pi.getHost()) && pi.getPort() > 0) {
            host = pi.getHost();
            fromSystemProxy = true;
          } else {
            String h = null;
            // JVM fallback: https.proxyHost is preferred over http.proxyHost, and each is trimmed
            // and treated as absent when empty.
            String jvmHost = System.getProperty("https.proxyHost");
            if (null != jvmHost) {
              h = StringsKt.trim(jvmHost).toString();
              if (0 >= h.length()) {
                h = null;
              }
            }
            if (null == h) {
              jvmHost = System.getProperty("http.proxyHost");
              if (null != jvmHost) {
                h = StringsKt.trim(jvmHost).toString();
                if (0 >= h.length()) {
                  h = null;
                }
              }
            }
            // The port comes from https.proxyPort, else http.proxyPort, whichever host was used. A
            // value that does not parse gives -1.
            String jvmPort = System.getProperty("https.proxyPort");
            if (null == jvmPort) {
              jvmPort = System.getProperty("http.proxyPort");
            }
            Integer parsedPort = null != jvmPort
                ? StringsKt.toIntOrNull(StringsKt.trim(jvmPort).toString())
                : null;
            int p = null != parsedPort ? parsedPort : -1;
            if (null != h && !StringsKt.isBlank(h) && 0 < p) {
              host = h;
              try {
                // http.nonProxyHosts is split on '|', trimmed, and empty parts are dropped. For
                // example, " localhost | |*.lan" gives [localhost, *.lan]. A failure here keeps
                // the empty list but still accepts the host and port.
                String jvmNonProxy = System.getProperty("http.nonProxyHosts");
                Iterable<String> parts = StringsKt.split(null != jvmNonProxy ? jvmNonProxy : "",
                    new char[]{
                        '|'
                    }, false, 0
                );
                List<String> trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts,
                    10
                ));
                for (String s : parts) {
                  trimmed.add(StringsKt.trim(s).toString());
                }
                List<String> ex = new ArrayList<>();
                for (String s : trimmed) {
                  if (0 < s.length()) {
                    ex.add(s);
                  }
                }
                exclusions = ex;
              } catch (Throwable ignored) {
              }
              port = p;
            }
          }
        } catch (Throwable ignored) {
          // Any failure clears host, so the reply becomes null.
          host = null;
        }
        if (fromSystemProxy) {
          try {
            // pi is non-null whenever fromSystemProxy is true. A null exclusion array keeps the
            // empty list.
            port = pi.getPort();
            String[] peList = pi.getExclusionList();
            if (null != peList) {
              exclusions = ArraysKt.toList(peList);
            }
          } catch (Throwable ignored) {
          }
        }
        if (null == host || StringsKt.isBlank(host) || 0 >= port) {
          result.success(null);
          return;
        }
        // The reply is built by MapsKt.mapOf from host, port and exclusions entries.
        Pair[] entries = new Pair[3];
        entries[0] = new Pair("host", host);
        entries[1] = new Pair("port", Integer.valueOf(port));
        entries[2] = new Pair("exclusions", exclusions);
        result.success(MapsKt.mapOf(entries));
        return;
      }
    }
    result.notImplemented();
  }

  /**
   * Adds the read-grant and new-task flags to the given intent, which changes that intent. Returns
   * whether startActivity completed without throwing, so an intent with no matching activity gives
   * false.
   */
  public static final boolean tryStartActivity(MainActivity activity, Intent intent) {
    try {
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
      return true;
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Turns off show-when-locked and turn-screen-on, shows the system bars and hands brightness back
   * to the system. Every error is swallowed.
   */
  public static void resetWindowBrightness(MainActivity that) {
    try {
      if (Build.VERSION.SDK_INT >= 27) {
        that.setShowWhenLocked(false);
        that.setTurnScreenOn(false);
      }
      that.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      Window window = that.getWindow();
      View decorView = that.getWindow().getDecorView();
      DecorViewController content = new DecorViewController(decorView);
      // The insets controller is chosen by SDK level: 35 and up, 30 and up, 26 and up, otherwise
      // the API 20 variant.
      InsetsControllerImpl insets;
      if (Build.VERSION.SDK_INT >= 35) {
        insets = new InsetsControllerApi35(window,
            content
        );
      } else if (Build.VERSION.SDK_INT >= 30) {
        insets = new InsetsControllerApi30(window,
            content
        );
      } else {
        insets = Build.VERSION.SDK_INT >= 26 ? new InsetsControllerApi26(window,
            content
        ) : new InsetsControllerApi20(window,
            content
        );
      }

      insets.showSystemBars();
      WindowManager.LayoutParams lp = that.getWindow().getAttributes();
      // -1 restores the system brightness
      lp.screenBrightness = -1.0F;
      that.getWindow().setAttributes(lp);
    } catch (Throwable t) {}
  }

  /**
   * Shows the activity over the lock screen, turns the screen on and keeps it on, hides the system
   * bars and applies the brightness. SDK 27 and later use the activity methods; older versions use
   * window flags. Errors are swallowed.
   */
  public static void setWindowBrightness(MainActivity that, float value) {
    try {
      if (Build.VERSION.SDK_INT >= 27) {
        that.setShowWhenLocked(true);
        that.setTurnScreenOn(true);
      } else {
        that.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      }
      that.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      Window window = that.getWindow();
      View decorView = that.getWindow().getDecorView();
      DecorViewController content = new DecorViewController(decorView);
      // Same SDK-based controller selection as in resetWindowBrightness.
      InsetsControllerImpl insets;
      if (Build.VERSION.SDK_INT >= 35) {
        insets = new InsetsControllerApi35(window,
            content
        );
      } else if (Build.VERSION.SDK_INT >= 30) {
        insets = new InsetsControllerApi30(window,
            content
        );
      } else {
        insets = Build.VERSION.SDK_INT >= 26 ? new InsetsControllerApi26(window,
            content
        ) : new InsetsControllerApi20(window,
            content
        );
      }

      insets.hideSystemBars();
      insets.applySystemBarsBehavior();
      WindowManager.LayoutParams lp = that.getWindow().getAttributes();
      // The brightness is clamped to 0.01..1.0. For example, 0 becomes 0.01 and 1.5 becomes 1.0.
      lp.screenBrightness = RangesKt.coerceIn(value,
          0.01F,
          1.0F
      );
      that.getWindow().setAttributes(lp);
    } catch (Throwable t) {}
  }
}
