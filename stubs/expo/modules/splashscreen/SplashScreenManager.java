// Stand-in for Expo's SplashScreenManager (Expo can't run here): the splash is a plain colour behind the activity's content.
package expo.modules.splashscreen;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

public class SplashScreenManager {

    /** A pale blue, so that dark text stays readable on it. */
    public static final int BACKGROUND_COLOR = 0xFFE3ECF7;

    public static void registerOnActivity(Activity activity) {
        // This stub only colours the window, unlike Expo, which installs the system splash screen.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));
    }
}
