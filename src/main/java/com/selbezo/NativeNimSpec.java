package com.selbezo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for the NativeNim module; subclasses implement the abstract methods, and each one is
 * exposed to JavaScript under the module name "NativeNim".
 */
public abstract class NativeNimSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeNim";

  public NativeNimSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Both emitters send through mEventEmitterCallback under a fixed event name, "onLog" or
   * "onEvent".
   */
  protected final void emitOnLog(ReadableMap event) { mEventEmitterCallback.invoke("onLog", event); }
  protected final void emitOnEvent(ReadableMap event) { mEventEmitterCallback.invoke("onEvent", event); }

  // API
    @ReactMethod
  public abstract void setupSDK(String appKey, String appName, String appDir, @Nullable Double loggingLevel, @Nullable String server, @Nullable String lbsServer, @Nullable String nosUploadHost, @Nullable Double nosCdnTimeout, Promise promise);
  @ReactMethod
  public abstract void testBridgeAsync(Promise promise);
  /**
   * Runs synchronously on the JavaScript thread and returns a value directly instead of through a
   * Promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String testBridge();
  @ReactMethod
  public abstract void testBridgeParamsAsync(String str, @Nullable String arg2, Promise promise);
  @ReactMethod
  public abstract void updateApnsToken(String token);
  @ReactMethod
  public abstract void getPushSetting(Promise promise);
  @ReactMethod
  public abstract void updatePushSetting(double push, double displayContent, double useYX, double endH, double endM, double timezone, String pushKey, String pushValue, Promise promise);
  @ReactMethod
  public abstract void isMyTeam(String teamId, Promise promise);
  @ReactMethod
  public abstract void sendCustomMsg(String appKey, String sessionType, String to, String custom, @Nullable Double pushFlag, Promise promise);
  @ReactMethod
  public abstract void sendCustomSystemNotification(String appKey, String sessionType, String to, String content, Promise promise);

  @ReactMethod
  public abstract void logout(Promise promise);

}
