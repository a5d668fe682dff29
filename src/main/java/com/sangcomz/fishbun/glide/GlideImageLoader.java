/*
 * Implements ImageLoader with Glide, loading a Uri into an ImageView either scaled to fit inside
 * it or cropped to fill it. The request is tied to the target's context, and into(target) replaces
 * any earlier load on that view, which matters when grid thumbnails are recycled.
 */
package com.sangcomz.fishbun.glide;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sangcomz.fishbun.adapter.image.ImageLoader;

import kotlin.jvm.internal.Intrinsics;

public final class GlideImageLoader implements ImageLoader {
   @Override
   public void loadCenterInside(ImageView target, Uri loadUrl) {
      Intrinsics.checkNotNullParameter(target, "target");
      Intrinsics.checkNotNullParameter(loadUrl, "loadUrl");
      RequestOptions options = new RequestOptions().centerInside();
      Intrinsics.checkNotNullExpressionValue(options, "RequestOptions().centerInside()");
      Glide.with(target.getContext()).load(loadUrl).apply(options).into(target);
   }

   @Override
   public void loadCenterCrop(ImageView target, Uri loadUrl) {
      Intrinsics.checkNotNullParameter(target, "target");
      Intrinsics.checkNotNullParameter(loadUrl, "loadUrl");
      RequestOptions options = new RequestOptions().centerCrop();
      Intrinsics.checkNotNullExpressionValue(options, "RequestOptions().centerCrop()");
      Glide.with(target.getContext()).load(loadUrl).apply(options).into(target);
   }
}
