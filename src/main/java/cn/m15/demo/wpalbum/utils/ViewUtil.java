/*
 * Small view helpers. The first two look up a view and return it as whatever type the caller
 * assigns it to, so no cast is written. The third removes a global layout listener from a view's
 * tree observer.
 */
package cn.m15.demo.wpalbum.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtil {

    /**
     * findViewById, typed as the caller's variable.
     */
    public static <T extends View> T f(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T f(View view, int id) {
        return view.findViewById(id);
    }

    public static void removeGlobalOnLayoutListener(View view,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
