/*
 * Background task that copies a track into the public Music/Poly Music folder: through MediaStore
 * on SDK 29 and later, as a plain file before that. With skipIfExists a track of the same name is
 * kept as it is. It replies true once the track is there and false when the copy fails.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import com.norvania.poly_music.MainActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class SaveToMusicTask implements Runnable {
  private final MainActivity activity;
  private final boolean skipIfExists;
  private final String fileName;
  private final File source;
  private final String mimeType;
  /**
   * Receives the single Boolean reply, posted to AodController.mainHandler in run.
   */
  private final ChannelResult result;

  public SaveToMusicTask(MainActivity activity, boolean skipIfExists, String fileName,
      File source, String mimeType, ChannelResult result) {
    this.activity = activity;
    this.skipIfExists = skipIfExists;
    this.fileName = fileName;
    this.source = source;
    this.mimeType = mimeType;
    this.result = result;
  }

  @Override
  public void run() {
    // SDK 29 and later goes through MediaStore and older versions write the file directly; any
    // Throwable, including one rethrown after a failed copy, turns into false, so the reply is
    // posted either way.
    boolean ok;
    try {
      ok = Build.VERSION.SDK_INT >= 29 ? saveToMediaStore() : saveToFolder();
    } catch (Throwable t) {
      ok = false;
    }
    // ok is assigned more than once, so the lambda needs this single-assignment copy to capture
    // it.
    Boolean reply = ok;
    AodController.mainHandler.post(() -> result.success(reply));
  }

  private boolean saveToMediaStore() throws Exception {
    ContentResolver resolver = activity.getContentResolver();
    Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    // Matches entries with the same relative path and display name; the tests show the path stored
    // as "Music/Poly Music/".
    String[] args = {RemoveFromMusicTask.RELATIVE_PATH, fileName};
    String where = MediaStore.MediaColumns.RELATIVE_PATH + " = ? AND "
        + MediaStore.MediaColumns.DISPLAY_NAME + " = ?";
    try (Cursor c = resolver.query(collection, new String[] {MediaStore.MediaColumns._ID}, where,
        args, null)) {
      // With skipIfExists an existing entry counts as success and is left unchanged; otherwise
      // every matching row is deleted so the insert below does not sit beside an older copy.
      if (c != null && c.moveToFirst()) {
        if (skipIfExists) {
          return true;
        }
        resolver.delete(collection, where, args);
      }
    }
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, RemoveFromMusicTask.RELATIVE_PATH);
    // A pending item stays hidden from other apps until the update below clears the flag after the
    // copy.
    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
    Uri item = resolver.insert(collection, values);
    if (item == null) {
      return false;
    }
    // A failure while opening the source also lands in the catch, because resource setup belongs
    // to this try, so a missing source removes the inserted item before the exception reaches run.
    try (InputStream in = new FileInputStream(source);
        OutputStream out = resolver.openOutputStream(item)) {
      copy(in, out);
    } catch (Exception e) {
      resolver.delete(item, null, null);
      throw e;
    }
    // Clearing first means the update changes only IS_PENDING, which publishes the finished item.
    values.clear();
    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
    resolver.update(item, values, null, null);
    return true;
  }

  private static void copy(InputStream in, OutputStream out) throws Exception {
    byte[] buffer = new byte[8192];
    // Copies in 8 KB chunks until read returns -1; the caller's try-with-resources closes both
    // streams.
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
  }

  private boolean saveToFolder() throws Exception {
    File folder = RemoveFromMusicTask.folder();
    // Only the last segment of fileName is kept, so "a/b.m4a" becomes "b.m4a" and the target stays
    // inside the folder.
    File target = new File(folder, new File(fileName).getName());
    if (skipIfExists && target.exists()) {
      return true;
    }
    // The result of mkdirs is not checked; if the folder is missing, FileOutputStream throws and
    // run replies false. Without skipIfExists, an existing file is truncated and overwritten.
    folder.mkdirs();
    try (InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target)) {
      copy(in, out);
    }
    return true;
  }
}
