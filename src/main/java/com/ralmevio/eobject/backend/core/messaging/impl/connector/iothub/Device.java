/*
 * Opens an IoT Hub device client over MQTT in the constructor and registers itself for both
 * incoming cloud messages and send acknowledgements. Each send is queued asynchronously; the hub's
 * answer comes back through the status execute method.
 */
package com.ralmevio.eobject.backend.core.messaging.impl.connector.iothub;

import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.device.IotHubEventCallback;
import com.microsoft.azure.sdk.iot.device.IotHubMessageResult;
import com.microsoft.azure.sdk.iot.device.IotHubStatusCode;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.device.MessageCallback;
import com.microsoft.azure.sdk.iot.device.MessageProperty;

import java.io.IOException;
import java.net.URISyntaxException;

public class Device implements MessageCallback, IotHubEventCallback {
  private String connString ="HostName=sample-hub.example;DeviceId=myFirstJavaDevice;SharedAccessKey=<SHARED_ACCESS_KEY>";
  private IotHubClientProtocol protocol = IotHubClientProtocol.MQTT;
  private String deviceId = "myFirstJavaDevice";
  private DeviceClient client;
  
  public Device()throws IOException, URISyntaxException {
      client = new DeviceClient(connString, protocol);

	  // The callback is set before open so that no incoming message arrives without a handler.
	  client.setMessageCallback(this, null);
      client.open();
      System.out.println("device 1 created");
  }

  public void close()throws IOException {
      client.close();
  }

  public void send(String msg) {
      Message message = new Message(msg);
      System.out.println(MessageProperty.RESERVED_PROPERTY_NAMES);
      System.out.println(message.getProperty("to"));
      System.out.println("Sending: " + msg);
      
      // With a null context, the status callback below has nothing to notify for these sends.
      client.sendEventAsync(message, this, null);
      }

      public IotHubMessageResult execute(Message msg, Object context) {
          System.out.println("Received message from hub: " +
                  new String(msg.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET));
          // COMPLETE tells the hub that the message was handled, so it is not redelivered.
          return IotHubMessageResult.COMPLETE;
      }

      public void execute(IotHubStatusCode status, Object context) {
          System.out.println("IoT Hub responded to message with status: " + status.name());
          if (context != null) {
              // A non-null context acts as a monitor that a waiting thread can block on; notify
              // requires holding its lock.
              synchronized (context) {
                  context.notify();
              }
          }
      }
  }
