/*
 * Foreground service that downloads an app update in the background. OTA_START downloads url
 * (with auth_header sent as Authorization when given) into files/ota_update/<file_name> (its last
 * path segment, so the file stays in that folder), checks the file's SHA-256 against sha256, and
 * publishes progress and outcome in DownloadStateHolder.state: status downloading, then done with
 * the path, error with a message (a digest mismatch deletes the file), or cancelled. OTA_CANCEL,
 * or cancelRequested set by MainActivity, stops the download and deletes the partial file.
 */
package com.norvania.poly_music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.DownloadStateHolder;

public final class OtaDownloadService extends Service {
  /**
   * Static, so MainActivity and every start command share it; it is cleared only when a new worker
   * starts, and the read loop checks it once per chunk.
   */
  public static final AtomicBoolean cancelRequested = new AtomicBoolean(false);
  private static final String CHANNEL_ID = "ota_update";

  /**
   * The single running download. A second OTA_START while it is alive refreshes the notification
   * and is otherwise ignored.
   */
  public Thread worker;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent counts as no action and falls to the START_NOT_STICKY return below.
    String action = intent != null ? intent.getAction() : null;
    if ("com.norvania.poly_music.OTA_CANCEL".equals(action)) {
      cancelRequested.set(true);
      // With no live worker, nothing else would call stopSelf. Otherwise the worker stops the
      // service itself after its loop sees the flag.
      if (worker == null || !worker.isAlive()) {
        stopSelf();
      }
      return START_NOT_STICKY;
    }
    if (!"com.norvania.poly_music.OTA_START".equals(action)) {
      return START_NOT_STICKY;
    }
    // Called before the alive check, so a repeated start still refreshes the notification title
    // with its version name.
    startForeground(1, notification(intent.getStringExtra("version_name")));
    if (worker != null && worker.isAlive()) {
      return START_NOT_STICKY;
    }
    // Cleared before the new thread starts, so a cancel left over from an earlier download cannot
    // stop this one.
    cancelRequested.set(false);
    worker = new Thread(() -> {
      download(intent.getStringExtra("url"), intent.getStringExtra("sha256"),
          intent.getStringExtra("version_name"), intent.getStringExtra("file_name"),
          intent.getStringExtra("auth_header"));
      // Runs after download returns, whatever its outcome, so the notification goes away and the
      // service ends.
      stopForeground(true);
      stopSelf();
    }, "ota-download");
    worker.start();
    return START_NOT_STICKY;
  }

  private Notification notification(String versionName) {
    Notification.Builder builder;
    // Notification channels exist from API 26; the channel is created on each start under the same
    // id, at low importance.
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationManager nm = getSystemService(NotificationManager.class);
      nm.createNotificationChannel(
          new NotificationChannel(CHANNEL_ID, "Updates", NotificationManager.IMPORTANCE_LOW));
      builder = new Notification.Builder(this, CHANNEL_ID);
    } else {
      builder = new Notification.Builder(this);
    }
    return builder.setSmallIcon(android.R.drawable.stat_sys_download)
        .setContentTitle("Downloading update " + (versionName != null ? versionName : ""))
        .setOngoing(true)
        .build();
  }

  /**
   * Builds a fresh map on each call and swaps it in on the main thread, so a reader never sees a
   * half-filled map. key is the optional extra entry, path or message.
   */
  private static void publish(String status, String version, long received, long total,
      String key, Object value) {
    Map<String, Object> state = new HashMap<>();
    state.put("status", status);
    state.put("version", version);
    state.put("received", received);
    state.put("total", total);
    if (key != null) {
      state.put(key, value);
    }
    DownloadStateHolder.mainHandler.post(() -> DownloadStateHolder.state = state);
  }

  /** Runs on the worker thread; every outcome ends in one published state. */
  public void download(String url, String sha256, String version, String fileName,
      String authHeader) {
    File dir = new File(getFilesDir(), "ota_update");
    // Keeps only the last path segment, so "../x/app.apk" becomes files/ota_update/app.apk.
    File file = new File(dir, new File(fileName).getName());
    long received = 0;
    // -1 means the length is unknown; getContentLengthLong also returns -1 when the server sends
    // no length.
    long total = -1;
    publish("downloading", version, 0, -1, null, null);
    try {
      dir.mkdirs();
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      if (authHeader != null) {
        conn.setRequestProperty("Authorization", authHeader);
      }
      int code = conn.getResponseCode();
      // Any non-2xx code fails: 204 passes, while 304 publishes "HTTP 304".
      if (code / 100 != 2) {
        conn.disconnect();
        publish("error", version, 0, -1, "message", "HTTP " + code);
        return;
      }
      total = conn.getContentLengthLong();
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
        byte[] buffer = new byte[16384];
        long lastPublished = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
          // Checked before writing, so the chunk read after a cancel is dropped; the partial file
          // is deleted below.
          if (cancelRequested.get()) {
            break;
          }
          out.write(buffer, 0, n);
          digest.update(buffer, 0, n);
          received += n;
          // Progress is published once per 262144 bytes, which is every 16 reads of a full
          // 16384-byte buffer.
          if (received - lastPublished >= 262144) {
            lastPublished = received;
            publish("downloading", version, received, total, null, null);
          }
        }
      } finally {
        conn.disconnect();
      }
      // Tested after both streams are closed, so the file is deleted only once nothing is writing
      // to it.
      if (cancelRequested.get()) {
        file.delete();
        publish("cancelled", version, received, total, null, null);
        return;
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        // Hex is lowercase, and the comparison below ignores case so an uppercase expected digest
        // still matches. A null sha256 never matches.
        hex.append(String.format("%02x", b));
      }
      if (!hex.toString().equalsIgnoreCase(sha256)) {
        file.delete();
        publish("error", version, received, total, "message", "sha256 mismatch");
        return;
      }
      publish("done", version, received, total, "path", file.getAbsolutePath());
    } catch (Exception e) {
      file.delete();
      publish("error", version, received, total, "message", String.valueOf(e.getMessage()));
    }
  }
}
