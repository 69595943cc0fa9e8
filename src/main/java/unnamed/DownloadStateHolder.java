/*
 * The background OTA download's latest state, written by OtaDownloadService on mainHandler and
 * read by getBackgroundDownloadState. Null until a download starts; then a map with status
 * (downloading, done, error or cancelled), received, total, version and, when done, path, or
 * message on error.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import java.util.Map;

public final class DownloadStateHolder {
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  public static volatile Map<String, Object> state;
}
