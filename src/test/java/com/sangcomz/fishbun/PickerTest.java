/*
 * Checks PickerActivity against four images in DeviceMediaStore: the grid order with and without
 * the camera header, numbering and deselecting under a limit of two, opening the detail pager, and
 * the uris that done returns. setUp resets the shared FishBun instance on every run (empty
 * selection, limit 2, no camera, no detail view), since its state would otherwise carry over
 * between tests. Tests that want the camera or the detail view set them before open builds the
 * activity. Positions are adapter positions, shifted by one whenever the camera header is on.
 */
package com.sangcomz.fishbun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.Glide;
import com.sangcomz.fishbun.define.IntentExtras;
import com.sangcomz.fishbun.ui.detail.DetailActivity;
import com.sangcomz.fishbun.ui.picker.PickerActivity;
import com.szairport.oneid.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {
    private final FishBun fishBun = FishBun.getInstance();
    /** The device's images, newest first. */
    private final List<Uri> images = new ArrayList<>();
    private PickerActivity picker;

    @Before
    public void setUp() throws Exception {
        DeviceMediaStore.install();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}) {
            // Inserting at index 0 gives newest first, matching the store's order: YELLOW ends at
            // index 0 and RED at index 3.
            images.add(0, DeviceMediaStore.put(RuntimeEnvironment.getApplication(), color));
        }
        fishBun.setSelectedImages(new ArrayList<>());
        fishBun.setMaxCount(2);
        fishBun.setMessageLimitReached("limit reached");
        fishBun.setCamera(false);
        fishBun.setUseDetailView(false);
    }

    /** Glide's loads end with the test, before Robolectric drops the device's streams. */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private void open() {
        // Builds the activity through setup and idles one second of main-looper time so the grid
        // is filled before cells are read.
        picker = Robolectric.buildActivity(PickerActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View cell(int position) {
        RecyclerView grid = picker.findViewById(R.id.recycler_picker);
        // The view holder is null for a position not laid out; all positions used here fit on
        // screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private View count(int position) {
        return cell(position).findViewById(R.id.btn_thumb_count);
    }

    @Test
    public void gridShowsDeviceImagesAfterCameraHeaderAndAddsPhotoTaken() {
        fishBun.setCamera(true);
        open();
        assertNotNull(cell(0).findViewById(R.id.rel_header_area));
        // With the header at 0, cell i + 1 carries images[i]'s uri as its tag.
        for (int i = 0; i < images.size(); i++) assertEquals(images.get(i), cell(i + 1).getTag());
        // Five children: the header plus four images.
        assertEquals(images.size() + 1, ((RecyclerView) picker.findViewById(R.id.recycler_picker)).getChildCount());

        shadowOf(picker.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cell(0).findViewById(R.id.rel_header_area).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // RESULT_OK with no data: the new photo's uri is the EXTRA_OUTPUT of the capture intent
        // itself, as the next assertion checks.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cell(1).getTag());
        // The new photo takes position 1, pushing the previous newest image to position 2.
        assertEquals(images.get(0), cell(2).getTag());
    }

    @Test
    public void countButtonsNumberUpToLimitAndDeselect() {
        open();
        // Without a header, count(2) is images[2] and count(0) is images[0]; their numbers follow
        // click order, so 1 and then 2.
        count(2).performClick();
        count(0).performClick();
        idle();
        assertEquals("1", count(2).getContentDescription());
        assertEquals("2", count(0).getContentDescription());
        // A third pick with two already chosen hits the limit: the snackbar shows, the selection
        // and counter stay at 2/2, and cell 3 gets no number.
        count(3).performClick();
        idle();
        assertEquals("limit reached", ((TextView) picker.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(Arrays.asList(images.get(2), images.get(0)), fishBun.getSelectedImages());
        assertNull(count(3).getContentDescription());
        assertEquals("2/2", ((TextView) picker.findViewById(R.id.txt_picker_count)).getText().toString());

        // Deselecting the first pick renumbers the rest, so images[0] drops from 2 to 1.
        count(2).performClick();
        idle();
        assertNull(count(2).getContentDescription());
        assertEquals("1", count(0).getContentDescription());
        assertEquals(Arrays.asList(images.get(0)), fishBun.getSelectedImages());
    }

    @Test
    public void thumbnailOpensDetailPagerAtThatImage() {
        fishBun.setCamera(true);
        fishBun.setUseDetailView(true);
        open();
        // With the header on, cell 3 is images[2], so the pager opens at item 2 and counts only
        // the four images. Tapping a thumbnail selects nothing.
        cell(3).findViewById(R.id.img_thumb_image).performClick();
        Intent detail = shadowOf(picker).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(fishBun.getSelectedImages().isEmpty());

        Activity shown = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // The pager is the first child of the detail screen's content view.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(images.size(), pager.getAdapter().getCount());
    }

    @Test
    public void doneReturnsPickedUris() {
        open();
        // With the detail view off, tapping the thumbnail selects images[1]; count(3) then adds
        // images[3], and done returns them in that order.
        cell(1).findViewById(R.id.img_thumb_image).performClick();
        count(3).performClick();
        picker.findViewById(R.id.btn_picker_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(images.get(1), images.get(3)),
                shadowOf(picker).getResultIntent().getParcelableArrayListExtra(IntentExtras.ExtraKey.IMAGES.name()));
    }
}
