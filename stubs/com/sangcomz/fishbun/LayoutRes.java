// Stand-in for the FishBun picker library (not served): its layouts, taken from the app's R.
package com.sangcomz.fishbun;

import com.szairport.oneid.R;

public final class LayoutRes {
    public static final int header_item = R.layout.header_item;
    public static final int thumb_item = R.layout.thumb_item;
    public static final int detail_item = R.layout.detail_item;

    private LayoutRes() {
    }
}
