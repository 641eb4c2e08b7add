/*
 * A Chronometer that keeps updating when its window is hidden, because it reports every window
 * visibility change to the base class as visible.
 */
package com.melravex.bicycle.chat.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer {

   public MyChronometer(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public MyChronometer(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public MyChronometer(Context context) {
      super(context);
   }
   
   /**
    * The real visibility argument is dropped, so the base Chronometer never sees its window go
    * invisible or gone and never pauses its ticking for that reason.
    */
   @Override
   protected void onWindowVisibilityChanged(int visibility) {
      // make it always visible
      super.onWindowVisibilityChanged(View.VISIBLE);
   }
}
