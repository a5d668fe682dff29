/*
 * Exercises the gallery_saver method channel, which copies a file into the media store under an
 * "Airport" album. app.call() returns a reply that is filled in later, and await() runs the looper
 * until it comes, because the copy runs on a background thread. assertSaved() and rows() query the
 * media store itself: one row with the file's name, a relative path of folder/Airport/ and the
 * same bytes. The permission tests show a reply held back while storage permission is asked for,
 * then given once the request is allowed or denied.
 */
package gallery.saver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import com.example.sz_airport.AppDriver;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gallery_saver channel: saving images and videos into the media store, and the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class GallerySaverTest {
    /**
     * A new folder for each test, so files and names never clash across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> lines = new ArrayList<>();
    private final AppDriver app = new AppDriver(lines::add);
    private File image;

    @Before
    public void boot() throws Exception {
        app.boot();
        image = tmp.newFile("gate.jpg");
        // Three known bytes, so assertSaved can compare the stored copy with the source byte for
        // byte.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
    }

    private AppDriver.Reply save(String method, File file) throws Exception {
        // Both keys, path and albumName, go in the argument map the channel reads.
        return await(app.call("gallery_saver", method, Map.of("path", file.getPath(), "albumName", "Airport")));
    }

    /** Runs the main looper until the reply came (the file is copied on a background thread). */
    private AppDriver.Reply await(AppDriver.Reply r) throws Exception {
        // Waits up to 200 × 0.5 s, then returns the reply even if it is unanswered; the caller's
        // value check then fails.
        for (int i = 0; i < 200 && !r.answered; i++) app.waitFor(0.5);
        return r;
    }

    /** Asserts the one row of the collection: the file's name and bytes under folder/Airport. */
    private void assertSaved(Uri collection, String folder, File file) throws Exception {
        // Queries the whole collection, with no projection or filter, so any extra row breaks the
        // count of one.
        try (Cursor c = app.app().getContentResolver().query(collection, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(file.getName(), c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            // The relative path ends in a slash, as in "Pictures/Airport/".
            assertEquals(folder + "/Airport/", c.getString(c.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)));
            // The row's own URI is the collection URI with its _ID appended, which is what
            // openInputStream reads.
            Uri item = collection.buildUpon().appendPath(c.getString(c.getColumnIndex(MediaStore.MediaColumns._ID))).build();
            try (InputStream in = app.app().getContentResolver().openInputStream(item)) {
                assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
            }
        }
    }

    private int rows(Uri collection) {
        try (Cursor c = app.app().getContentResolver().query(collection, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void saveImageWithPermissionSavesUnderTheAlbum() throws Exception {
        app.permission("allow", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Boxed comparison: the reply must be exactly Boolean true, not merely present.
        assertEquals(true, save("saveImage", image).value);
        assertSaved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", image);
        // An image must not land in the video collection as well.
        assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void saveVideoWithPermissionSavesUnderTheAlbum() throws Exception {
        app.permission("allow", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = tmp.newFile("walk.mp4");
        Files.write(video.toPath(), new byte[]{4, 5});
        assertEquals(true, save("saveVideo", video).value);
        assertSaved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", video);
        assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void missingFileRepliesFalseAndSavesNothing() throws Exception {
        app.permission("allow", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A path with no file gives false and leaves the media store empty.
        assertEquals(false, save("saveImage", new File(tmp.getRoot(), "none.jpg")).value);
        assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void twoSavesAtOnceEachSaveTheirOwnFileAndAnswerTheirOwnCall() throws Exception {
        app.permission("allow", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Object> first = new ArrayList<>(), second = new ArrayList<>();
        // A separate channel on the engine's executor allows two calls in flight at once, each
        // with its own result.
        MethodChannel channel = new MethodChannel(app.engine().getDartExecutor(), "gallery_saver");
        channel.invokeMethod("saveImage", Map.of("path", image.getPath(), "albumName", "Airport"), into(first));
        channel.invokeMethod("saveImage", Map.of("path", new File(tmp.getRoot(), "none.jpg").getPath(), "albumName", "Airport"), into(second));
        // Waits until both calls have answered or 100 s have passed.
        for (int i = 0; i < 200 && (first.isEmpty() || second.isEmpty()); i++) app.waitFor(0.5);
        assertEquals(List.of(true), first);
        assertEquals(List.of(false), second);
        assertSaved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", image);
    }

    /**
     * Records what each call got: the success value, the error code, or "notImplemented".
     */
    private static MethodChannel.Result into(List<Object> answers) {
        return new MethodChannel.Result() {
            public void success(Object result) {
                answers.add(result);
            }

            public void error(String code, String message, Object details) {
                answers.add(code);
            }

            public void notImplemented() {
                answers.add("notImplemented");
            }
        };
    }

    @Test
    public void withoutPermissionAsksAndGrantSaves() throws Exception {
        AppDriver.Reply r = app.call("gallery_saver", "saveImage", Map.of("path", image.getPath(), "albumName", "Airport"));
        // The reply stays open while the permission request is pending, and nothing is saved yet.
        assertFalse(r.answered);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(app.top()).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // Answers the pending request; the held call then saves and replies.
        app.permission("allow");
        assertEquals(true, await(r).value);
        assertSaved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", image);
    }

    @Test
    public void withoutPermissionDenialRepliesFalse() throws Exception {
        AppDriver.Reply r = app.call("gallery_saver", "saveImage", Map.of("path", image.getPath(), "albumName", "Airport"));
        app.permission("deny");
        // Read without await, so the denial must reply false during the permission step itself.
        assertEquals(false, r.value);
    }

    @Test
    public void otherMethodsAreNotImplemented() throws Exception {
        app.call("gallery_saver", "saveFile", null);
        // The driver logs unknown methods as "notImplemented <method>".
        assertTrue(lines.contains("notImplemented saveFile"));
    }
}
