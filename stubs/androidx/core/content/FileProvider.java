// Stand-in for androidx.core.content.FileProvider (not served here): serves the app's own files as
// content://<authority>/<root>/<path> URIs. The roots are the app's files, cache and external
// files/cache dirs under fixed names; the paths meta-data of the manifest entry is not read.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

  private static final String[] ROOT_NAMES = { "files", "cache", "external_files", "external_cache" };

  private static File[] roots(Context context) {
    return new File[] { context.getFilesDir(), context.getCacheDir(), context.getExternalFilesDir(null), context.getExternalCacheDir() };
  }

  public static Uri getUriForFile(Context context, String authority, File file) {
    try {
      String path = file.getCanonicalPath();
      File[] roots = roots(context);
      for (int i = 0; i < roots.length; i++) {
        if (roots[i] == null) {
          continue;
        }
        String root = roots[i].getCanonicalPath();
        if (path.startsWith(root + "/")) {
          return new Uri.Builder().scheme("content").authority(authority)
              .appendPath(ROOT_NAMES[i]).appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/")).build();
        }
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
    }
    throw new IllegalArgumentException("Failed to find configured root that contains " + file);
  }

  private File getFile(Uri uri) throws FileNotFoundException {
    String rootName = uri.getPathSegments().get(0);
    File[] roots = roots(getContext());
    for (int i = 0; i < roots.length; i++) {
      if (ROOT_NAMES[i].equals(rootName) && roots[i] != null) {
        return new File(roots[i], uri.getPath().substring(rootName.length() + 2));
      }
    }
    // An unknown root ends in FileNotFoundException here, which query turns into null and delete
    // into 0; the androidx provider throws IllegalArgumentException for it.
    throw new FileNotFoundException("Unable to find configured root for " + uri);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    File file;
    try {
      file = getFile(uri);
    } catch (FileNotFoundException e) {
      return null;
    }
    // Both columns come back whatever the projection asks for, and selection and sort order are
    // ignored; the androidx provider returns only the requested columns.
    MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
    cursor.addRow(new Object[] { file.getName(), file.length() });
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    return type != null ? type : "application/octet-stream";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("No external inserts");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("No external updates");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    try {
      return getFile(uri).delete() ? 1 : 0;
    } catch (FileNotFoundException e) {
      return 0;
    }
  }
}
