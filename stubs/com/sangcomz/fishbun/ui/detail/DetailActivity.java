// Stand-in for the FishBun picker library (not served): the detail view. It pages through FishBun's
// picker images (DetailPagerAdapter), opening at the image of the POSITION extra.
package com.sangcomz.fishbun.ui.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.DetailPagerAdapter;
import com.sangcomz.fishbun.define.IntentExtras;

public class DetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
        pager.setAdapter(new DetailPagerAdapter(getLayoutInflater(), FishBun.getInstance().getPickerImages()));
        pager.setCurrentItem(getIntent().getIntExtra(IntentExtras.ExtraKey.POSITION.name(), 0), false);
    }
}
