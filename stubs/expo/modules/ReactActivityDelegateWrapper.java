// Stand-in for Expo's ReactActivityDelegateWrapper (Expo can't run here): hands the activity's calls on to the app's delegate.
package expo.modules;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {

    private final ReactActivityDelegate delegate;

    public ReactActivityDelegateWrapper(ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
        super(activity, delegate.getMainComponentName());
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the delegate is called here; Expo's wrapper also notifies its activity lifecycle
        // listeners.
        delegate.onCreate(savedInstanceState);
    }
}
