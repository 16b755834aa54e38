package material.fab.transform;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;

/**
 * Adds nothing of its own; all behaviour comes from the superclass.
 */
public class FabScrimTransition extends CircularRevealCardView {
    public FabScrimTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
