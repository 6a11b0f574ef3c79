/*
 * Keeps the Android Context and the device serial number as process-wide static state behind a
 * lazily created singleton. setContext must be called before the first getInstance, which
 * otherwise throws; that first successful call then records Build.SERIAL through init. Later
 * getInstance calls return the same instance without checking the context again.
 */
package com.ralmevio.velnotia.api.managers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * ContextManager provides access APIs for the device context
 */
public class ContextManager {
  /** Singleton instance */
  private static ContextManager instance;
  private static final String TAG = "@@ContextManager";

  private static String serialNumber;
  private static Context context;

  public static synchronized ContextManager getInstance() {
    if (instance == null) {
      Log.i(TAG, "ContextManager create getInstance");
      if (context == null) {
        Log.i(TAG, "ContextManager");
        // The check runs only while no instance exists, so clearing the context after the
        // singleton is built does not trigger it.
        throw new RuntimeException("device of DeviceManager not specified in launch class");
      }
      instance = new ContextManager();
      instance.init();
    }
    return instance;
  }

  public void init() {
    Log.i(TAG, "ContextManager init");
    this.setSerialNumber(Build.SERIAL);
  }

  public static void setContext(Context context) {
    ContextManager.context = context;
  }

  public Context getContext() {
    return ContextManager.context;
  }

  public static void setSerialNumber(String serialNumber) {
    ContextManager.serialNumber = serialNumber;
  }

  public String getSerialNumber() {
    return ContextManager.serialNumber;
  }


}
