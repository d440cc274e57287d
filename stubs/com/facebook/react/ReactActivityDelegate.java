// Stand-in for React Native's ReactActivityDelegate (the real one mounts the JS root view, which can't run here).
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import javax.annotation.Nullable;

/**
 * Shows a plain view that names the main component, where the real delegate mounts its root view.
 */
public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, @Nullable String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        TextView view = new TextView(activity);
        view.setText(getMainComponentName());
        activity.setContentView(view);
    }
}
