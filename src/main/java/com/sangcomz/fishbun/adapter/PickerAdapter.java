/*
 * RecyclerView adapter for the picker grid. Its items come from the FishBun singleton's picker
 * image array, with a camera header at position 0 when isCamera is set. Selection state lives in
 * the singleton's selected list, so an image's index in that list gives the number on its count
 * button. Taps on the count button toggle selection, while taps on the thumbnail open
 * DetailActivity or toggle, and the presenter is told about count changes, finish requests, camera
 * requests and added images. setListener must be called before any animated deselect, because the
 * animation's end action calls the listener.
 */
package com.sangcomz.fishbun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.sangcomz.fishbun.DrawableRes;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.IdRes;
import com.sangcomz.fishbun.LayoutRes;
import com.sangcomz.fishbun.define.IntentExtras;
import com.sangcomz.fishbun.ui.detail.DetailActivity;
import com.sangcomz.fishbun.ui.picker.PickerActivity;
import com.sangcomz.fishbun.ui.picker.PickerPresenter;
import com.sangcomz.fishbun.util.RadioWithTextButton;

import java.util.ArrayList;
import java.util.Collections;

public class PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private String albumTitle;
   private FishBun fishBun;
   /**
    * Called when an animated deselect finishes; stays null until setListener is called.
    */
   private PickerAdapter.AnimationEndListener listener;
   private PickerPresenter presenter;


   public PickerAdapter(PickerPresenter presenter, String albumTitle) {
      this.presenter = presenter;
      this.albumTitle = albumTitle;
      this.fishBun = FishBun.getInstance();
   }

   /**
    * Shrinks the thumbnail to 0.8 when selected and returns it to 1.0 otherwise, over 200 ms or at
    * once when animate is false. The listener is notified only for an animated deselect, which is
    * the path toggleSelection takes when an image is removed.
    */
   private void animateThumb(View thumbImage, boolean selected, boolean animate) {
      int duration = 200;
      if (!animate) {
         duration = 0;
      }

      float scale;
      if (selected) {
         scale = 0.8F;
      } else {
         scale = 1.0F;
      }

      ViewPropertyAnimatorCompat animator = ViewCompat.animate(thumbImage);
      animator.setDuration(duration);
      animator.withStartAction(new Runnable() {
         @Override
         public void run() {}
      });
      animator.scaleX(scale);
      animator.scaleY(scale);
      animator.withEndAction(new Runnable() {
         @Override
         public void run() {
            if (animate && !selected) {
               PickerAdapter.this.listener.onAnimationEnd();
            }

         }
      });
      animator.start();
   }

   /**
    * index is the image's position in the selected list, or -1 if it is not selected. The label is
    * index + 1, so the first selected image shows "1". Scale changes here are not animated.
    */
   private void bindSelection(int index, PickerAdapter.ThumbViewHolder holder) {
      if (index != -1) {
         this.animateThumb(holder.thumbImage, true, false);
         this.setCountLabel(holder.countButton, String.valueOf(index + 1));
      } else {
         this.animateThumb(holder.thumbImage, false, false);
      }

   }

   /**
    * With maxCount 3 and three images selected, tapping an unselected image only shows the limit
    * Snackbar, while tapping a selected one removes it. A new selection's label is the new list
    * size, so the third pick shows "3". With automatic close, reaching the limit asks the
    * presenter to finish. The presenter receives the new size after every change.
    */
   private void toggleSelection(View view, Uri currentUri) {
      ArrayList<Uri> selectUriList = this.fishBun.getSelectedImages();
      boolean isSelect = selectUriList.contains(currentUri);

      // The selection limit is reached and the image is not selected yet
      if (this.fishBun.getMaxCount() == selectUriList.size() && !isSelect) {
         Snackbar.make(view, this.fishBun.getMessageLimitReached(), Snackbar.LENGTH_SHORT).show();
         return;
      }

      ImageView thumbImage = view.findViewById(IdRes.img_thumb_image);
      RadioWithTextButton countButton = view.findViewById(IdRes.btn_thumb_count);
      if (isSelect) {
         // Uri equality decides which entry is removed. remove(Object) drops only the first match.
         selectUriList.remove(currentUri);
         countButton.unselect();
         this.animateThumb(thumbImage, false, true);
      } else {
         this.animateThumb(thumbImage, true, true);
         selectUriList.add(currentUri);
         if (this.fishBun.isAutomaticClose() && this.fishBun.getMaxCount() == selectUriList.size()) {
            this.presenter.finishActivity();
         }

         this.setCountLabel(countButton, String.valueOf(selectUriList.size()));
      }

      this.presenter.updateSelectedCount(selectUriList.size());
   }

   /**
    * The new Uri is put in front, so every existing image moves down one index and the whole grid
    * is refreshed. The current picker image array must be non-null here.
    */
   public void addImage(Uri uri) {
      ArrayList<Uri> items = new ArrayList<>();
      Collections.addAll(items, this.fishBun.getPickerImages());
      items.add(0, uri);
      this.fishBun.setPickerImages(items.toArray(new Uri[items.size()]));
      this.notifyDataSetChanged();
      this.presenter.onImageAdded(uri);
   }

   /**
    * Shrinks the thumbnail without animation and shows either the done icon (when maxCount is 1)
    * or countText. When the image is not selected, only the button is cleared and the thumbnail's
    * scale is left as it is.
    */
   public void bindCheckState(ImageView thumbImage, RadioWithTextButton countButton, String countText, boolean isSelect) {
        if (isSelect) {
            this.animateThumb(thumbImage, isSelect, false);
            if (this.fishBun.getMaxCount() == 1) {
                countButton.setDrawable(ContextCompat.getDrawable(countButton.getContext(), DrawableRes.ic_done_white_24dp));
            } else {
                countButton.setText(countText);
            }
        } else {
            countButton.unselect();
        }
   }

   /**
    * With 10 images and a camera the count is 11. With no image array and a camera it is 1, the
    * header alone. With neither it is 0.
    */
   @Override
   public int getItemCount() {
      int count;
      if (this.fishBun.getPickerImages() == null) {
         count = 0;
      } else {
         count = this.fishBun.getPickerImages().length;
      }

      // One extra item for the camera header
      if (this.fishBun.isCamera()) {
         count++;
         return count;
      }

      if (this.fishBun.getPickerImages() == null) {
         return 0;
      }

      return count;
   }

   @Override
   public int getItemViewType(int position) {
      // Integer.MIN_VALUE marks the camera header in the first position
      return position == 0 && this.fishBun.isCamera() ? Integer.MIN_VALUE : super.getItemViewType(position);
   }

   @Override
   public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof HeaderViewHolder) {
         final HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
         headerViewHolder.headerArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
               if (PickerAdapter.this.presenter.checkCameraPermission()) {
                  PickerAdapter.this.presenter.takePicture((Activity)headerViewHolder.headerArea.getContext(), PickerAdapter.this.albumTitle);
               }
            }
         });
      }

      if (holder instanceof ThumbViewHolder) {
         // The header takes adapter position 0 when the camera is on, so adapter position 1 maps
         // to picker image 0.
         final int realPosition = this.fishBun.isCamera() ? position - 1 : position;

         final ThumbViewHolder thumbViewHolder = (ThumbViewHolder)holder;
         final Uri currentUri = this.fishBun.getPickerImages()[realPosition];
         final Context context = thumbViewHolder.itemView.getContext();
         thumbViewHolder.itemView.setTag(currentUri);
         // Holders are recycled, so the button is cleared before bindSelection applies this
         // image's own state.
         thumbViewHolder.countButton.unselect();
         thumbViewHolder.countButton.setCircleColor(this.fishBun.getCountCircleColor());
         thumbViewHolder.countButton.setTextColor(this.fishBun.getCountTextColor());
         thumbViewHolder.countButton.setStrokeColor(this.fishBun.getCountStrokeColor());
         // indexOf returns -1 for an unselected image, which bindSelection treats as unselected.
         this.bindSelection(this.fishBun.getSelectedImages().indexOf(currentUri), thumbViewHolder);
         if (currentUri != null && thumbViewHolder.thumbImage != null) {
            FishBun.getInstance().getImageLoader().loadCenterCrop(thumbViewHolder.thumbImage, currentUri);
         }

         thumbViewHolder.countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
               PickerAdapter.this.toggleSelection(thumbViewHolder.itemView, currentUri);
            }
         });
         thumbViewHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
               if (PickerAdapter.this.fishBun.isUseDetailView()) {
                  // The detail view opens only when the item's context is a PickerActivity. Any
                  // other context makes the tap do nothing.
                  if (context instanceof PickerActivity) {
                     FragmentActivity activity = (PickerActivity)context;
                     Intent intent = new Intent(activity, DetailActivity.class);
                     // The position sent is the index into the picker images, not the adapter
                     // position. The result comes back under request code 130.
                     intent.putExtra(IntentExtras.ExtraKey.POSITION.name(), realPosition);
                     activity.startActivityForResult(intent, 130);
                  }
               } else {
                  PickerAdapter.this.toggleSelection(thumbViewHolder.itemView, currentUri);
               }

            }
         });
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      View view;
      // The header's marker type picks the header layout, and every other type gets a thumbnail.
      if (viewType == Integer.MIN_VALUE) {
         view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.header_item, parent, false);
         holder = new HeaderViewHolder(view);
      } else {
         view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.thumb_item, parent, false);
         holder = new PickerAdapter.ThumbViewHolder(view);
      }

      return holder;
   }

   /**
    * With maxCount 1, the done icon replaces the label, so a single pick never shows "1".
    */
   public void setCountLabel(RadioWithTextButton countButton, String label) {
        if (fishBun.getMaxCount() == 1) {
            countButton.setDrawable(ContextCompat.getDrawable(countButton.getContext(), DrawableRes.ic_done_white_24dp));
        } else {
            countButton.setText(label);
        }
   }

   public void setListener(PickerAdapter.AnimationEndListener listener) {
      this.listener = listener;
   }

   public class HeaderViewHolder extends RecyclerView.ViewHolder {
      RelativeLayout headerArea;

      public HeaderViewHolder(View itemView) {
         super(itemView);
         this.headerArea = this.itemView.findViewById(IdRes.rel_header_area);
      }
   }

   public interface AnimationEndListener {
      void onAnimationEnd();
   }

   public class ThumbViewHolder extends RecyclerView.ViewHolder {
      RadioWithTextButton countButton;
      /**
       * Set to the same view as the inherited itemView.
       */
      View itemView;
      ImageView thumbImage;

      public ThumbViewHolder(View itemView) {
         super(itemView);
         this.itemView = itemView;
         this.thumbImage = this.itemView.findViewById(IdRes.img_thumb_image);
         this.countButton = this.itemView.findViewById(IdRes.btn_thumb_count);
      }
   }
}
