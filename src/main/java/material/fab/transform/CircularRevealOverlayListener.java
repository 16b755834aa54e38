/*
 * Animator listener that puts an overlay drawable on a circular reveal widget while a reveal
 * animation runs and removes it when the animation ends.
 */
package material.fab.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class CircularRevealOverlayListener extends AnimatorListenerAdapter {
   /**
    * The widget that receives the overlay; the behavior passed to the constructor is not kept.
    */
   public final CircularRevealWidget fab;
   public final Drawable overlayDrawable;

   public CircularRevealOverlayListener(FabTransformationBehavior behavior, CircularRevealWidget fabTransformable, Drawable overlayDrawable) {
      this.fab = fabTransformable;
      this.overlayDrawable = overlayDrawable;
   }

   /**
    * AnimatorListenerAdapter calls this after a cancel as well, so the overlay is removed either
    * way.
    */
   @Override
   public void onAnimationEnd(Animator animation) {
      this.fab.setCircularRevealOverlayDrawable(null);
   }

   /**
    * The overlay is set only when the animation starts, so building the listener alone changes
    * nothing.
    */
   @Override
   public void onAnimationStart(Animator animation) {
      this.fab.setCircularRevealOverlayDrawable(this.overlayDrawable);
   }
}
