/*
 * Publishes device messages as JSON through the shared IoTHubConnector; a message is handed to
 * NetworkManager.failToSendMessage when access is refused, the connector has no client, or the
 * send throws.
 */
package com.ralmevio.velnotia.api.messaging;

import android.util.Log;

import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.MessageSender;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.velnotia.api.messaging.impl.IoTHubConnector;

public final class IoTHubSender implements MessageSender{

  private static final String TAG = "IoTHubSender";

  public IoTHubSender() {
  }

  @Override
  public void init() {
    Log.i(TAG, "sender starting...");
  }

  @Override
  public synchronized void sendMessage(final DeviceMessage deviceMessage) {
    if (!NetworkManager.getInstance().isAllowedToAccessNetwork()) {
      NetworkManager.getInstance().failToSendMessage(deviceMessage);
      return;
    }
    
    // With no client, the message is reported as failed instead of sent.
    if(IoTHubConnector.getInstance().getClient() == null){
      NetworkManager.getInstance().failToSendMessage(deviceMessage);
      return;
    }
    
    final String message = MessageHelper.toJson(deviceMessage);

    // send the message
    try {
      IoTHubConnector.getInstance().send(message);      
      Log.i(TAG, "message sent: " + MessageHelper.toJson(deviceMessage));
    }catch (Throwable t) {
      Log.i(TAG, "can not publish message: " + message.toString());
      NetworkManager.getInstance().failToSendMessage(deviceMessage);
    }
  }

}
