package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat, with the one member the progress button library
 * calls. It hands on to the framework's View, which has the method itself.
 */
public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
