// Stand-in for the FishBun picker library (not served): how the picker loads an image into a view.
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void loadCenterCrop(ImageView target, Uri loadUrl);

    void loadCenterInside(ImageView target, Uri loadUrl);
}
