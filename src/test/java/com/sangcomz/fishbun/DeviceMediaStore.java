/*
 * Serves MediaStore image queries and streams from memory for the picker tests. install must run
 * before put, because put's insert and openOutputStream both go through this provider. insert
 * registers, on Robolectric's content resolver, the stream suppliers that the resolver's
 * openOutputStream and openInputStream then return for that uri. query lists the ids newest first.
 */
package com.sangcomz.fishbun;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's part for the picker: the device's MediaStore (Robolectric has no media provider).
 * It holds the images put in through the MediaStore API (their bytes in memory, read and written
 * through the content resolver's streams) and lists them newest first.
 */
public class DeviceMediaStore extends ContentProvider {
    /**
     * LinkedHashMap keeps insertion order, which query walks backwards. Ids come from next,
     * starting at 1 and never reused after a delete.
     */
    private final Map<Long, ByteArrayOutputStream> files = new LinkedHashMap<>();
    private long next = 1;

    public static void install() {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Puts a one-colour PNG into the MediaStore, as a camera or download would. */
    public static Uri put(Context context, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The returned uri is the media content uri with the new id appended, for example id 1 for
        // the first put.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream o = context.getContentResolver().openOutputStream(uri)) {
            // The PNG bytes land in the in-memory buffer registered for this uri in insert.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        List<Long> ids = new ArrayList<>(files.keySet());
        // Projection, selection and sort order are ignored. There is a single _ID column, filled
        // from the newest id down to the oldest.
        for (int i = ids.size() - 1; i >= 0; i--) c.addRow(new Object[]{ids.get(i)});
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        files.put(next, data);
        Uri image = ContentUris.withAppendedId(uri, next++);
        ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
        // The output supplier hands out the same buffer every time, so a second write appends to
        // the earlier bytes. The input supplier copies the current bytes on each open.
        resolver.registerOutputStreamSupplier(image, () -> data);
        resolver.registerInputStreamSupplier(image, () -> new ByteArrayInputStream(data.toByteArray()));
        return image;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only the map entry is removed; the stream suppliers stay registered on the resolver.
        // Returns 1 if the id existed, otherwise 0.
        return files.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // No row ever changes, so the count is always 0.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }
}
