/*
 * ViewPager adapter that shows one zoomable page for each Uri in images. instantiateItem inflates
 * a detail_item page, adds it to the container and returns the view itself as the page key, which
 * isViewFromObject then compares against. The image is loaded center-inside through the FishBun
 * singleton's image loader. When no loader is set, the page stays blank.
 */
package com.sangcomz.fishbun.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.IdRes;
import com.sangcomz.fishbun.LayoutRes;
import com.sangcomz.fishbun.adapter.image.ImageLoader;
import com.sangcomz.fishbun.util.TouchImageView;

import kotlin.jvm.internal.Intrinsics;

public final class DetailPagerAdapter extends PagerAdapter {
   private final FishBun fishBun;
   private final LayoutInflater inflater;
   private final Uri[] images;

   public DetailPagerAdapter(LayoutInflater inflater, Uri[] images) {
      super();
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      Intrinsics.checkNotNullParameter(images, "images");
      this.inflater = inflater;
      this.images = images;
      this.fishBun = FishBun.Companion.getInstance();
   }

   @Override
   public int getCount() {
      return this.images.length;
   }

   @Override
   public boolean isViewFromObject(View view, Object targetObject) {
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(targetObject, "targetObject");
      return Intrinsics.areEqual(view, targetObject);
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      Intrinsics.checkNotNullParameter(container, "container");
      // The view is inflated without attaching, because PagerAdapter expects instantiateItem
      // itself to add the page to the container, which the next line does.
      View itemView = this.inflater.inflate(LayoutRes.detail_item, container, false);
      container.addView(itemView);
      ImageLoader imageLoader = this.fishBun.getImageLoader();
      if (imageLoader != null) {
         Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
         TouchImageView imageView = itemView.findViewById(IdRes.img_detail_image);
         Intrinsics.checkNotNullExpressionValue(imageView, "itemView.img_detail_image");
         // position indexes images directly, since there is one page per Uri.
         imageLoader.loadCenterInside(imageView, this.images[position]);
      }

      Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
      return itemView;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object targetObject) {
      Intrinsics.checkNotNullParameter(container, "container");
      Intrinsics.checkNotNullParameter(targetObject, "targetObject");
      if (container instanceof ViewPager) {
         // The cast relies on the root of detail_item being a ConstraintLayout, or it throws
         // ClassCastException. Pages are removed only when the container is a ViewPager.
         container.removeView((ConstraintLayout)targetObject);
      }

   }
}
