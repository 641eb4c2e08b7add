package com.melravex.bicycle.chat.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.RecyclingDrawable;

/**
 * 一个ImageView的定制，一些扩展功能：
 * 1，不使用时自动消除扩展
 * 
 */
public class RecyclingImageView extends ImageView {

   public RecyclingImageView(Context context) {
      super(context);
   }

   public RecyclingImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Clearing the drawable before the parent detaches marks the current image as no longer in use.
    */
   @Override
   protected void onDetachedFromWindow() {
      // This has been detached from Window, so clear the drawable
      setImageDrawable(null);
      super.onDetachedFromWindow();
   }

   /**
    * Order matters: the new drawable is marked in use first, then the old one released. When old
    * and new are the same object, the final call still marks it not in use.
    */
   @Override
   public void setImageDrawable(Drawable drawable) {
      // 获取之前设置的Drawable
      Drawable previousDrawable = getDrawable();

      // 设置Drawable
      super.setImageDrawable(drawable);

      // 确保将当前可绘制对象标记为正在使用
      setDrawableInUse(drawable, true);

      // and mark previous drawable as not in use. We do this last so if the old
      // drawable
      // is the same as the new one it does not get recycled.
      setDrawableInUse(previousDrawable, false);
   }

   /**
    * Null and drawables of any other type are ignored. LayerDrawable layers are walked
    * recursively, so nested layers are marked too.
    */
   private static void setDrawableInUse(Drawable drawable, boolean inuse) {
      if (drawable instanceof RecyclingDrawable) {
         ((RecyclingDrawable) drawable).setInUse(inuse);
      } else if (drawable instanceof LayerDrawable) {
         final LayerDrawable ld = (LayerDrawable) drawable;

         // Loop around all the layers of the LayerDrawable
         for (int i = 0, z = ld.getNumberOfLayers(); i < z; i++) {
            setDrawableInUse(ld.getDrawable(i), inuse);
         }
      }
   }

}
