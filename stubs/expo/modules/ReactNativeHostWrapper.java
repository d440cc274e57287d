// Stand-in for Expo's ReactNativeHostWrapper (Expo can't run here): hands the app's host on, and gives its ReactHost.
package expo.modules;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ReactNativeHostWrapper extends ReactNativeHost {

    private static final Map<ReactNativeHost, ReactHost> REACT_HOSTS = new WeakHashMap<>();

    private final ReactNativeHost host;

    public ReactNativeHostWrapper(Application application, ReactNativeHost host) {
        super(application);
        this.host = host;
    }

    @Override
    public List<ReactPackage> getPackages() {
        return host.getPackages();
    }

    @Override
    public String getJSMainModuleName() {
        return host.getJSMainModuleName();
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return host.getUseDeveloperSupport();
    }

    /** One ReactHost for each ReactNativeHost, however often it is asked for. */
    public static ReactHost createReactHost(Context context, ReactNativeHost reactNativeHost) {
        synchronized (REACT_HOSTS) {
            ReactHost reactHost = REACT_HOSTS.get(reactNativeHost);
            if (reactHost == null) {
                reactHost = new ReactHost(context, reactNativeHost);
                REACT_HOSTS.put(reactNativeHost, reactHost);
            }
            return reactHost;
        }
    }
}
