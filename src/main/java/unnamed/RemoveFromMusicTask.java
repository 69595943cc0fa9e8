/*
 * Background task that deletes the named tracks from the public Music/Poly Music folder: the
 * MediaStore rows there on SDK 29 and later, and the plain files. It replies true on the main
 * thread, or io_error when deleting throws. Null names clear the whole folder.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import com.norvania.poly_music.MainActivity;
import java.io.File;
import java.util.List;

public final class RemoveFromMusicTask implements Runnable {
  public static final String RELATIVE_PATH = Environment.DIRECTORY_MUSIC + "/Poly Music/";

  private final List<String> fileNames;
  private final MainActivity activity;
  private final ChannelResult result;

  public RemoveFromMusicTask(List<String> fileNames, MainActivity activity, ChannelResult result) {
    this.fileNames = fileNames;
    this.activity = activity;
    this.result = result;
  }

  public static File folder() {
    return new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Poly Music");
  }

  /** Deletes the named tracks, or every track in the folder when names is null. */
  private static void remove(Context context, List<String> names) {
    if (Build.VERSION.SDK_INT >= 29) {
      ContentResolver resolver = context.getContentResolver();
      if (names == null) {
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.MediaColumns.RELATIVE_PATH + " = ?", new String[] {RELATIVE_PATH});
      } else {
        for (String name : names) {
          resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
              MediaStore.MediaColumns.RELATIVE_PATH + " = ? AND "
                  + MediaStore.MediaColumns.DISPLAY_NAME + " = ?",
              new String[] {RELATIVE_PATH, name});
        }
      }
    }
    File[] files = folder().listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isFile() && (names == null || names.contains(file.getName()))) {
          file.delete();
        }
      }
    }
  }

  private static void reply(ChannelResult result, Throwable error) {
    AodController.mainHandler.post(() -> {
      if (error == null) {
        result.success(Boolean.TRUE);
      } else {
        result.error("io_error", String.valueOf(error.getMessage()), null);
      }
    });
  }

  @Override
  public void run() {
    try {
      remove(activity, fileNames);
      reply(result, null);
    } catch (Throwable t) {
      reply(result, t);
    }
  }
}
