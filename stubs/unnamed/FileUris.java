/*
 * Stand-in for AndroidX core's FileProvider (library code, not served here), for the one folder
 * this app shares: files/ota_update. getUriForFile gives content://AUTHORITY/ota_update/NAME for a
 * file directly in that folder, and the provider opens such a URI for reading.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FileUris extends ContentProvider {
  /**
   * FileProvider reads its shared roots from XML metadata; here there is one fixed folder.
   */
  private static final String FOLDER = "ota_update";

  public static Uri getUriForFile(Context context, String authority, File file) {
    try {
      File dir = new File(context.getFilesDir(), FOLDER).getCanonicalFile();
      if (!dir.equals(file.getCanonicalFile().getParentFile())) {
        throw new IllegalArgumentException("not in " + FOLDER + ": " + file);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
    return new Uri.Builder().scheme("content").authority(authority)
        .appendPath(FOLDER).appendPath(file.getName()).build();
  }

  private File fileFor(Uri uri) throws FileNotFoundException {
    if (uri.getPathSegments().size() != 2 || !FOLDER.equals(uri.getPathSegments().get(0))) {
      throw new FileNotFoundException(uri.toString());
    }
    return new File(new File(getContext().getFilesDir(), FOLDER), uri.getLastPathSegment());
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // Always opens read-only and ignores mode, whereas FileProvider honours the requested mode.
    return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    try {
      File file = fileFor(uri);
      MatrixCursor cursor =
          new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
      cursor.addRow(new Object[] {file.getName(), file.length()});
      return cursor;
    } catch (FileNotFoundException e) {
      return null;
    }
  }

  @Override
  public String getType(Uri uri) {
    return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("read-only");
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    // Throws here, whereas FileProvider's delete removes the file and returns 1 or 0.
    throw new UnsupportedOperationException("read-only");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    throw new UnsupportedOperationException("read-only");
  }
}
