/*
 * Walks through the picker as a runnable example: main runs the one test through JUnitCore and
 * exits 0 or 1. run drives the real PickerActivity and DetailActivity against DeviceMediaStore,
 * printing each step and saving screenshots instead of asserting. The order matters: the
 * permission is granted and the store installed before any image is put, and FishBun is set up in
 * AppScreen before the picker is built from the intent the app started. settle follows each step
 * so loads and animations show in the next printout or screenshot.
 */
package com.sangcomz.fishbun;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.sangcomz.fishbun.define.IntentExtras;
import com.sangcomz.fishbun.glide.GlideImageLoader;
import com.sangcomz.fishbun.ui.detail.DetailActivity;
import com.sangcomz.fishbun.ui.picker.PickerActivity;
import com.szairport.oneid.R;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example: an app opens the picker (the command is in the README). The device holds five images;
 * the app sets FishBun up and starts PickerActivity for a result; the user selects images up to
 * the limit and past it, opens one in the detail view, and taps done; the app prints the uris it
 * gets back. Screens are saved as target/screens/picker-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerExample {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(PickerExample.class);
        // Prints each failure's stack trace, since nothing else reports them when run from main.
        r.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The app's screen: opens the picker and prints the picked uris. */
    public static class AppScreen extends Activity {
        /**
         * Sets the shared FishBun instance before the picker starts: a limit of 3, the camera
         * header and the detail view.
         */
        void pickImages() {
            FishBun fishBun = FishBun.getInstance();
            fishBun.setImageLoader(new GlideImageLoader());
            fishBun.setMaxCount(3);
            fishBun.setMessageLimitReached("You can pick 3 images");
            fishBun.setCamera(true);
            fishBun.setUseDetailView(true);
            // Request code 27 comes back in the line onActivityResult prints.
            startActivityForResult(new Intent(this, PickerActivity.class), 27);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            System.out.println("app got (request " + requestCode + ", result " + resultCode + ") "
                    + data.getParcelableArrayListExtra(IntentExtras.ExtraKey.IMAGES.name()));
        }
    }

    @Test
    public void run() throws Exception {
        // A bare activity serves only as the context for granting the media permission and putting
        // the images.
        Activity device = Robolectric.buildActivity(Activity.class).get();
        shadowOf(device.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        DeviceMediaStore.install();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
        for (int c : colors) System.out.println("device image " + DeviceMediaStore.put(device, c));

        AppScreen app = Robolectric.buildActivity(AppScreen.class).setup().get();
        app.pickImages();
        // Robolectric records the started intent but launches nothing, so the picker is built from
        // that intent here.
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<PickerActivity> picker = Robolectric.buildActivity(PickerActivity.class, open).setup();
        RecyclerView grid = picker.get().findViewById(R.id.recycler_picker);
        TextView count = picker.get().findViewById(R.id.txt_picker_count);
        settle();
        // The item count includes the camera header, so five images show as six items.
        System.out.println("picker shows " + grid.getAdapter().getItemCount() + " items (camera header first), count " + count.getText());
        save(picker.get(), "picker-1-grid");

        // Position 0 is the camera header, so 1 to 5 are images. With a limit of 3, the fourth tap
        // (position 5) goes past it and should print the limit message.
        for (int position : new int[]{2, 4, 1, 5}) {
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_thumb_count).performClick();
            settle();
            // The snackbar text view is found only while a snackbar is showing; before that it is
            // null and no message is printed.
            TextView message = picker.get().findViewById(com.google.android.material.R.id.snackbar_text);
            System.out.println("tap count button " + position + ": count " + count.getText()
                    + (message != null ? ", message \"" + message.getText() + "\"" : ""));
        }
        // Prints each image's count button description, the number its selection got.
        for (int position = 1; position <= colors.length; position++) {
            View button = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_thumb_count);
            System.out.println("  item " + position + " number " + button.getContentDescription());
        }
        save(picker.get(), "picker-2-selected");

        // Tapping the thumbnail itself, not its count button, opens the detail view because
        // setUseDetailView(true) was set.
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_thumb_image).performClick();
        Intent detail = shadowOf(picker.get()).getNextStartedActivity();
        ActivityController<DetailActivity> shown = Robolectric.buildActivity(DetailActivity.class, detail).setup();
        settle();
        // Prints the POSITION extra the picker sent, or -1 if it is absent.
        System.out.println("tap thumbnail 3: detail view at image "
                + detail.getIntExtra(IntentExtras.ExtraKey.POSITION.name(), -1));
        save(shown.get(), "picker-3-detail");
        shown.get().onBackPressed();
        // Takes the detail activity through the rest of its lifecycle so it does not outlive the
        // walkthrough.
        shown.pause().stop().destroy();

        picker.get().findViewById(R.id.btn_picker_done).performClick();
        System.out.println("tap done: picker finishing " + picker.get().isFinishing());
        // Hands the picker's result code and intent to AppScreen, which calls its onActivityResult
        // and prints the uris.
        shadowOf(app).receiveResult(open, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
    }

    /** Lets the image loads (background threads) and animations finish. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 25 ms real sleep and 50 ms of looper time come to about 0.5 s of real
        // time and 1 s of main-looper time. The real sleep gives background image loads time to
        // post their results.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void save(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Draws the laid-out decor view into a bitmap of its own size.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screens", name + ".png");
        // Creates target/screens relative to the working directory if it is missing.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen " + f.getPath());
    }
}
