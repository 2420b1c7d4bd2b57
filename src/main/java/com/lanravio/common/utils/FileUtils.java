/*
 * Turns content and file uris into local files or paths. getFilePath tries the uri's own path,
 * then the media store data column, and as a last resort getFile. getFile copies the content into
 * the cache folder under a name from getDisplayName. Read failures along the way give null.
 */
package com.lanravio.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean isGogleDriveDocument(Uri uri) {
        // True only for a non-null uri whose authority begins with the given prefix.
        return uri != null && uri.getAuthority() != null
                && uri.getAuthority().startsWith("com.google.android.apps.docs.storage");
    }

    /**
     * Copies the content behind the uri into the cache folder under its display name.
     * Returns null when it cannot be read.
     */
    public static File getFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file uri is returned as is, without copying.
            return new File(uri.getPath());
        }
        // getName keeps only the last path part, so the copy lands directly in the cache folder;
        // an existing file with that name is overwritten.
        File file = new File(context.getCacheDir(), new File(getDisplayName(context, uri)).getName());
        // Try-with-resources closes both streams, also on the early return.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Read and write errors, including a uri that cannot be opened, give null.
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * The path of a file uri or of a media store entry; content without a path is copied to
     * the cache first.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any exception from the query, such as a provider without that column, falls through to
        // the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // no data column: fall back to a copy
        }
        File file = getFile(context, uri);
        return file == null ? null : file.getAbsolutePath();
    }

    public static File getFileFromGoogleDrive(Context context, Intent data) {
        // Same as getFile on the intent's data uri.
        return getFile(context, data.getData());
    }

    private static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
            // no display name column
        }
        // Without a display name, the last path segment is used with slashes turned into
        // underscores, or "file" when there is no segment.
        String last = uri.getLastPathSegment();
        return last != null ? last.replace('/', '_') : "file";
    }
}
