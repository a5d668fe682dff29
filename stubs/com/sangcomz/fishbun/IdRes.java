// Stand-in for the FishBun picker library (not served): its view ids, taken from the app's R.
package com.sangcomz.fishbun;

import com.szairport.oneid.R;

public final class IdRes {
    public static final int rel_header_area = R.id.rel_header_area;
    public static final int img_thumb_image = R.id.img_thumb_image;
    public static final int btn_thumb_count = R.id.btn_thumb_count;
    public static final int img_detail_image = R.id.img_detail_image;

    private IdRes() {
    }
}
