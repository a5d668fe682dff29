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
      Intrinsics.b(target, "target");
      Intrinsics.b(loadUrl, "loadUrl");
      BaseRequestOptions baseOptions = (new RequestOptions()).c();
      Intrinsics.a(baseOptions, "RequestOptions().centerInside()");

      // The cast requires the returned options to be a RequestOptions, or a ClassCastException is
      // thrown.
      RequestOptions options = (RequestOptions)baseOptions;
      Glide.e(target.getContext()).a(loadUrl).a(options).a(target);
   }

   @Override
   public void loadCenterCrop(ImageView target, Uri loadUrl) {
      Intrinsics.b(target, "target");
      Intrinsics.b(loadUrl, "loadUrl");
      BaseRequestOptions baseOptions = (new RequestOptions()).b();
      Intrinsics.a(baseOptions, "RequestOptions().centerCrop()");
      RequestOptions options = (RequestOptions)baseOptions;
      Glide.e(target.getContext()).a(loadUrl).a(options).a(target);
   }
}
