// Stand-in for the device's media store (the provider behind android.provider.MediaStore, authority
// "media", which a phone has and Robolectric lacks). The start registers it. It keeps the rows
// inserted into each collection (images, video …) in memory, their files on external storage at
// RELATIVE_PATH/DISPLAY_NAME (or at the _data given), and opens those files for the rows' uris.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    /** The rows by their item uri (collection uri / id). */
    private final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (row.getAsString(MediaColumns.DATA) == null) {
            String dir = row.getAsString(MediaColumns.RELATIVE_PATH) == null ? "" : row.getAsString(MediaColumns.RELATIVE_PATH);
            if (!dir.endsWith("/")) dir += "/";
            row.put(MediaColumns.RELATIVE_PATH, dir);
            // A file name that is already in use is taken as is here; Android's media provider
            // makes the name unique instead.
            File file = new File(new File(Environment.getExternalStorageDirectory(), dir), row.getAsString(MediaColumns.DISPLAY_NAME));
            row.put(MediaColumns.DATA, file.getPath());
        }
        long id = nextId++;
        row.put(MediaColumns._ID, id);
        Uri item = uri.buildUpon().appendPath(String.valueOf(id)).build();
        rows.put(item, row);
        return item;
    }

    /** The rows of a collection uri, or the row of an item uri. */
    private List<ContentValues> match(Uri uri) {
        List<ContentValues> found = new ArrayList<>();
        for (Map.Entry<Uri, ContentValues> e : rows.entrySet()) {
            if (e.getKey().equals(uri) || e.getKey().toString().startsWith(uri + "/")) found.add(e.getValue());
        }
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Android's media provider accepts a selection, but this stub throws on any.
        if (selection != null) throw new UnsupportedOperationException("selection");
        String[] columns = projection != null ? projection
                : new String[]{MediaColumns._ID, MediaColumns.DISPLAY_NAME, MediaColumns.MIME_TYPE, MediaColumns.RELATIVE_PATH, MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : match(uri)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(uri);
        if (row == null) throw new FileNotFoundException(uri.toString());
        File file = new File(row.getAsString(MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(uri);
        return row == null ? null : row.getAsString(MediaColumns.MIME_TYPE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (selection != null) throw new UnsupportedOperationException("selection");
        List<ContentValues> found = match(uri);
        // Changing DISPLAY_NAME or RELATIVE_PATH here leaves the file and _data where they were;
        // Android's media provider moves the file to match.
        for (ContentValues row : found) row.putAll(values);
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selection != null) throw new UnsupportedOperationException("selection");
        List<ContentValues> found = match(uri);
        for (ContentValues row : found) new File(row.getAsString(MediaColumns.DATA)).delete();
        rows.values().removeAll(found);
        return found.size();
    }
}
