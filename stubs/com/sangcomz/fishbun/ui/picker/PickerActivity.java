// Stand-in for the FishBun picker library (not served): the picker screen. A bar with the selected
// count and the done button sits above a grid of the device's images (PickerAdapter); done returns
// the picked uris (extra IntentExtras.ExtraKey.IMAGES, an ArrayList of Uri) with RESULT_OK.
package com.sangcomz.fishbun.ui.picker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.PickerAdapter;
import com.szairport.oneid.R;

public class PickerActivity extends AppCompatActivity {
    private static final int READ_PERMISSION = 29;
    private final PickerPresenter presenter = new PickerPresenter(this);
    private PickerAdapter adapter;
    private RecyclerView grid;
    private TextView count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        count = findViewById(R.id.txt_picker_count);
        findViewById(R.id.btn_picker_done).setOnClickListener(v -> presenter.finishActivity());
        String read = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, read) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{read}, READ_PERMISSION);
        }
        // Every image on the device goes into one grid. FishBun's own picker shows the images of a
        // single album, which the user first chooses on its album screen.
        presenter.loadImages();
        adapter = new PickerAdapter(presenter, String.valueOf(getTitle()));
        // After an animated deselection the other selected images are renumbered.
        adapter.setListener(adapter::notifyDataSetChanged);
        grid = findViewById(R.id.recycler_picker);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(adapter);
        presenter.updateSelectedCount(FishBun.getInstance().getSelectedImages().size());
    }

    void showCount(String text) {
        count.setText(text);
    }

    void showFirst() {
        grid.scrollToPosition(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_PERMISSION) {
            presenter.loadImages();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PickerPresenter.TAKE_PICTURE) return;
        if (resultCode == RESULT_OK) {
            adapter.addImage(presenter.photoUri);
        } else {
            getContentResolver().delete(presenter.photoUri, null, null);
        }
    }
}
