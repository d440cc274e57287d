// Stand-in for Expo's ApplicationLifecycleDispatcher (Expo can't run here): the app has no Expo module listening, so nothing is dispatched.
package expo.modules;

import android.app.Application;
import android.content.res.Configuration;

public class ApplicationLifecycleDispatcher {

    /**
     * Empty in this stub, unlike Expo, which calls each package's application lifecycle listeners.
     */
    public static void onApplicationCreate(Application application) {
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
    }
}
