package material.fab.transform;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;

/**
 * Adds nothing of its own; all behaviour comes from the superclass.
 */
public class FabMotionTransition extends CircularRevealFrameLayout {
    public FabMotionTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
