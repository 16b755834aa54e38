/*
 * Checks two listeners that drive circular-reveal views through an animation: one shows an overlay
 * drawable only while the animator runs, and the other resets the reveal radius when the animation
 * ends. Both receive a plain ValueAnimator, since only the start and end callbacks are exercised.
 */
package material.fab.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.TransformationChildCard;
import com.google.android.material.transformation.TransformationChildLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RevealListenersTest {
    @Test
    public void overlayShowsOnlyWhileTheAnimationRuns() {
        TransformationChildLayout fab = new TransformationChildLayout(RuntimeEnvironment.getApplication(), null);
        ColorDrawable overlay = new ColorDrawable(0xFF00796B);
        CircularRevealOverlayListener listener = new CircularRevealOverlayListener(null, fab, overlay);
        // Start installs the given overlay on the view, and end removes it, leaving null.
        listener.onAnimationStart(new ValueAnimator());
        assertSame(overlay, fab.getCircularRevealOverlayDrawable());
        listener.onAnimationEnd(new ValueAnimator());
        assertNull(fab.getCircularRevealOverlayDrawable());
    }

    @Test
    public void revealRadiusResetsWhenTheAnimationEnds() {
        TransformationChildCard fab = new TransformationChildCard(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light), null);
        // The card is never laid out, so its size is zero and its furthest corner is the origin,
        // about 14.142 from the centre at 10, 10.
        fab.setRevealInfo(new CircularRevealWidget.RevealInfo(10, 10, 5));
        new RevealRadiusResetListener(null, fab).onAnimationEnd(new ValueAnimator());
        // Float.MAX_VALUE marks the reveal as unclipped, which reads back as the radius to the furthest corner
        assertEquals(Math.hypot(10, 10), fab.getRevealInfo().radius, 1e-3);
    }
}
