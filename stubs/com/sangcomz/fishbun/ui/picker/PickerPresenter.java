// Stand-in for the FishBun picker library (not served): the picker's work behind PickerActivity. It
// lists the device's images from the MediaStore, shows the selected count, returns the picked uris,
// and has the camera app take a photo into a new MediaStore entry.
package com.sangcomz.fishbun.ui.picker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.IntentExtras;

import java.util.ArrayList;
import java.util.List;

public class PickerPresenter {
    static final int TAKE_PICTURE = 128;
    static final int CAMERA_PERMISSION = 28;
    private final PickerActivity view;
    private final FishBun fishBun = FishBun.getInstance();
    /** The MediaStore entry the camera app writes the photo to. */
    Uri photoUri;

    PickerPresenter(PickerActivity view) {
        this.view = view;
    }

    /** Sets the device's images, newest first, as FishBun's picker images. */
    void loadImages() {
        Uri store = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<Uri> images = new ArrayList<>();
        try (Cursor c = view.getContentResolver().query(store, new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                images.add(ContentUris.withAppendedId(store, c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID))));
            }
        }
        fishBun.setPickerImages(images.toArray(new Uri[0]));
    }

    /** Returns the selected images to the caller. */
    public void finishActivity() {
        Intent data = new Intent().putParcelableArrayListExtra(IntentExtras.ExtraKey.IMAGES.name(),
                new ArrayList<>(fishBun.getSelectedImages()));
        view.setResult(Activity.RESULT_OK, data);
        view.finish();
    }

    public void updateSelectedCount(int count) {
        view.showCount(count + "/" + fishBun.getMaxCount());
    }

    /** A photo just taken heads the grid: scrolls to it. */
    public void onImageAdded(Uri uri) {
        view.showFirst();
    }

    public boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(view, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(view, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        return false;
    }

    /** Has the camera app write a photo to a new MediaStore entry in the album's folder. */
    public void takePicture(Activity activity, String albumTitle) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + albumTitle);
        }
        photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(capture, TAKE_PICTURE);
    }
}
