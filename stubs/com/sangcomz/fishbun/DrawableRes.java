// Stand-in for the FishBun picker library (not served): its drawables, taken from the app's R.
package com.sangcomz.fishbun;

import com.szairport.oneid.R;

public final class DrawableRes {
    public static final int ic_done_white_24dp = R.drawable.ic_done_white_24dp;

    private DrawableRes() {
    }
}
