/*
 * Stand-in for Android's MediaStore provider (host code; Robolectric has none), registered for
 * authority media: rows in memory, each item's bytes in a cache file.
 */
package com.norvania.poly_music;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FakeMediaStore extends ContentProvider {
  public final List<ContentValues> rows = new ArrayList<>();

  private boolean matches(ContentValues row, Uri uri, String selection, String[] args) {
    // Selections here are read only as column = ? terms joined by AND and compared as strings,
    // whereas MediaStore accepts full SQL where clauses.
    if (uri.getLastPathSegment().matches("\\d+")) {
      return row.getAsLong("_id") == ContentUris.parseId(uri);
    }
    String[] terms = selection == null ? new String[0] : selection.split(" AND ");
    for (int i = 0; i < terms.length; i++) {
      if (!args[i].equals(row.getAsString(terms[i].replace(" = ?", "").trim()))) {
        return false;
      }
    }
    return true;
  }

  public File file(long id) {
    return new File(getContext().getCacheDir(), "media-" + id);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String o) {
    // Only _id comes back whatever the projection, whereas MediaStore returns the columns asked
    // for.
    MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
    for (ContentValues row : rows) {
      if (matches(row, uri, selection, args)) {
        cursor.addRow(new Object[] {row.get("_id")});
      }
    }
    return cursor;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    row.put("_id", rows.size() + 1L);
    rows.add(row);
    return ContentUris.withAppendedId(uri, rows.size());
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    int before = rows.size();
    rows.removeIf(row -> matches(row, uri, selection, args));
    return before - rows.size();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    int n = 0;
    for (ContentValues row : rows) {
      if (matches(row, uri, selection, args)) {
        row.putAll(values);
        n++;
      }
    }
    return n;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    try {
      return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)),
          ParcelFileDescriptor.parseMode(mode));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }
}
