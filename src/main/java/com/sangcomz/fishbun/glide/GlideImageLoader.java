package com.sangcomz.fishbun.glide;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.sangcomz.fishbun.adapter.image.ImageLoader;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implements the picker's ImageLoader through Glide. The two methods differ only in the
 * RequestOptions built before loading into target, and the request uses the target view's own
 * context.
 */
public final class GlideImageLoader implements ImageLoader {
   @Override
   public void loadCenterInside(ImageView target, Uri loadUrl) {
      Intrinsics.checkNotNullParameter(target, "target");
      Intrinsics.checkNotNullParameter(loadUrl, "loadUrl");
      BaseRequestOptions baseOptions = (new RequestOptions()).centerInside();
      Intrinsics.checkNotNullExpressionValue(baseOptions, "RequestOptions().centerInside()");

      // The cast requires the returned options to be a RequestOptions, or a ClassCastException is
      // thrown.
      RequestOptions options = (RequestOptions)baseOptions;
      Glide.with(target.getContext()).load(loadUrl).apply(options).into(target);
   }

   @Override
   public void loadCenterCrop(ImageView target, Uri loadUrl) {
      Intrinsics.checkNotNullParameter(target, "target");
      Intrinsics.checkNotNullParameter(loadUrl, "loadUrl");
      BaseRequestOptions baseOptions = (new RequestOptions()).centerCrop();
      Intrinsics.checkNotNullExpressionValue(baseOptions, "RequestOptions().centerCrop()");
      RequestOptions options = (RequestOptions)baseOptions;
      Glide.with(target.getContext()).load(loadUrl).apply(options).into(target);
   }
}
