/*
 * Callback contract for code that receives a DeviceMessage asynchronously; onReceive may throw an
 * unchecked exception back to its caller.
 */
package com.ralmevio.velnotia.api.managers;

import com.ralmevio.eobject.device.api.DeviceMessage;

public interface AsyncMessage {
  void onReceive(DeviceMessage message) throws RuntimeException;
}
