package material.fab.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealRadiusResetListener extends AnimatorListenerAdapter {
   public final CircularRevealWidget fab;

   public RevealRadiusResetListener(FabTransformationBehavior behavior, CircularRevealWidget fabTransformable) {
      this.fab = fabTransformable;
   }

   /**
    * Runs after the animation ends, including after a cancel. It sets the radius to Float.MAX_VALUE
    * and hands the info back through setRevealInfo.
    */
   @Override
   public void onAnimationEnd(Animator animation) {
      CircularRevealWidget.RevealInfo info = this.fab.getRevealInfo();
      info.radius = Float.MAX_VALUE;
      this.fab.setRevealInfo(info);
   }
}
