/*
 * Serves the app's media-store queries from a static list of image rows that tests fill before the
 * app reads them. PhotosTest clears IMAGES, registers this provider under the media authority and
 * adds rows. query then returns them sorted by time added, newest first. insert appends a row
 * stamped with the current time, while delete and update change nothing and report zero rows.
 */
package com.melravex.bicycle.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store ("media" provider) for the tests: the images it lists (path, MIME
 * type, time added), newest first; inserted rows are kept too.
 */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Static, so rows outlive provider instances; each row holds path, MIME type and seconds
     * added, in the cursor's column order.
     */
    static final List<Object[]> IMAGES = new ArrayList<>();

    static void add(String path, String mimeType, long dateAdded) {
        IMAGES.add(new Object[]{path, mimeType, dateAdded});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED});
        // Sorting a copy leaves IMAGES in insertion order, which PhotosTest relies on when reading
        // the row a save added.
        List<Object[]> rows = new ArrayList<>(IMAGES);
        // Descending by date: rows added with 1000 and 999 come out in that order.
        rows.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        for (Object[] row : rows) {
            // The selection text is ignored; any selectionArgs are treated as allowed MIME types,
            // and null keeps every row.
            if (selectionArgs == null || java.util.Arrays.asList(selectionArgs).contains(row[1])) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        add(values.getAsString(MediaStore.Images.Media.DATA), values.getAsString(MediaStore.Images.Media.MIME_TYPE),
                System.currentTimeMillis() / 1000);
        // The returned URI ends with the new list size, for example "/3" after a third row.
        return Uri.withAppendedPath(uri, String.valueOf(IMAGES.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
