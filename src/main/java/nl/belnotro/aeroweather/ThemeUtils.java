/*
 * Recursively walks a view tree and sets each TextView found below the given view to opaque white
 * text.
 */
package nl.belnotro.aeroweather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ThemeUtils {
    public static void applyNightModeToAllTextViews(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // TextView subclasses such as Button match here and are not descended into; the
                // root view itself is never recolored.
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(0xFFFFFFFF); // Force overwrite to white
                } else {
                    applyNightModeToAllTextViews(child); // Recurse
                }
            }
        }
    }
}
