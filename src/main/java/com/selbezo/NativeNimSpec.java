/*
 * Declares the JavaScript-facing API of a React Native native module named "NativeNim"; a subclass
 * supplies every @ReactMethod body. Asynchronous methods answer through the Promise they receive.
 * testBridge instead returns its string directly on a blocking call. emitOnLog and emitOnEvent
 * push maps to JavaScript through mEventEmitterCallback, inherited from the base module.
 */
package com.selbezo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeNimSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * Returned by getName; JavaScript finds the module under this name.
   */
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
   * The event names "onLog" and "onEvent" are what JavaScript listeners subscribe to.
   */
  protected final void emitOnLog(ReadableMap event) { mEventEmitterCallback.invoke("onLog", event); }
  protected final void emitOnEvent(ReadableMap event) { mEventEmitterCallback.invoke("onEvent", event); }

  // API
    @ReactMethod
  public abstract void setupSDK(String appKey, String account, String token, @Nullable Double autoLogin, @Nullable String deviceToken, @Nullable String apnsCername, @Nullable String pkCername, @Nullable Double debugLog, Promise promise);
  @ReactMethod
  public abstract void testBridgeAsync(Promise promise);
  /**
   * Blocks the JavaScript thread until the value is returned, so it takes no Promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String testBridge();
  @ReactMethod
  public abstract void testBridgeParamsAsync(String id, @Nullable String name, Promise promise);
  @ReactMethod
  public abstract void updateApnsToken(String deviceToken);
  @ReactMethod
  public abstract void getPushSetting(Promise promise);
  /**
   * JavaScript numbers arrive as double, so the hours, minutes and flags are doubles here.
   */
  @ReactMethod
  public abstract void updatePushSetting(double type, double noDisturbingEnable, double noDisturbingStartH, double noDisturbingStartM, double noDisturbingEndH, double noDisturbingEndM, String downTimeBegin, String downTimeEnd, Promise promise);
  @ReactMethod
  public abstract void isMyTeam(String teamId, Promise promise);
  /**
   * Optional JavaScript arguments are declared as nullable Double, which is null when the caller
   * omits them.
   */
  @ReactMethod
  public abstract void sendCustomMsg(String to, String scene, String env, String content, @Nullable Double apnsEnabled, Promise promise);
  @ReactMethod
  public abstract void sendCustomSystemNotification(String to, String scene, String env, String content, Promise promise);

  @ReactMethod
  public abstract void logout(Promise promise);

}
