/*
 * Infers whether the soft keyboard is open on every global layout by comparing the root view's
 * height with the window's visible frame, and tells the fragment only when that state flips.
 */
package app.obvavik;

import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 148 dp; a height loss smaller than this, such as a bar appearing, is not counted as a
     * keyboard.
     */
    private final int MIN_KEYBOARD_HEIGHT_DP = 48 + 100;
    /**
     * Starts false, so a first layout with the keyboard closed reports nothing.
     */
    public boolean keyboardOpen;
    public final Rect visibleFrame;

    public final View rootView;
    public final KeyboardListener listener;
    public final int thresholdDp;

    public KeyboardVisibilityListener(NearbyFragment nearbyFragment,
                                      View rootView, KeyboardListener listener) {
        this.rootView = rootView;
        this.listener = listener;

        this.thresholdDp = MIN_KEYBOARD_HEIGHT_DP;
        this.visibleFrame = new Rect();
    }

    @Override
    public void onGlobalLayout() {
        // Converted on each layout so it follows the current display density, for example 148 dp
        // becomes 296 px at density 2.0.
        int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thresholdDp, rootView.getResources().getDisplayMetrics());
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int staticHeight = rootView.getRootView().getHeight();
        int actualHeight = visibleFrame.bottom - visibleFrame.top;

        // With a root height of 2000 px and a visible frame of 1200 px the loss is 800 px, which
        // is at least 296, so the keyboard counts as open.
        boolean isOpen = staticHeight - actualHeight >= threshold;
        // Layouts happen often, so unchanged states are dropped and the fragment hears only
        // transitions.
        if (isOpen == keyboardOpen) {
            Log.i("Keyboard state", "Ignoring global layout change...");
            return;
        }
        keyboardOpen = isOpen;
        ((NearbyFragment) listener).onKeyboardVisibilityChanged(isOpen);
    }

}
