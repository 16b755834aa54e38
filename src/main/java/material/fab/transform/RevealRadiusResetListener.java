package material.fab.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealRadiusResetListener extends AnimatorListenerAdapter {
   public final c.b.b.b.p.d fab;

   public RevealRadiusResetListener(FabTransformationBehavior behavior, c.b.b.b.p.d fabTransformable) {
      this.fab = fabTransformable;
   }

   /**
    * Runs after the animation ends, including after a cancel. It sets field c to Float.MAX_VALUE
    * and hands the info back through setRevealInfo.
    */
   @Override
   public void onAnimationEnd(Animator animation) {
      c.b.b.b.p.d.e info = this.fab.getRevealInfo();
      info.c = Float.MAX_VALUE;
      this.fab.setRevealInfo(info);
   }
}
