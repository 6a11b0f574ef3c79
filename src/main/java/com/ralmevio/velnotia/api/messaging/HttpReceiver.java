/*
 * Polls an HTTP REST endpoint on a timer and hands each decoded device message to the registered
 * listener. init sets the client id and the JVM-wide default authenticator, registers the receiver
 * with NetworkManager, then schedules run on its own Timer. Each run issues one GET, splits the
 * body into messages and decodes them from JSON. It records in networkStatus whether the exchange
 * completed, and tryNetworkAccess runs a poll and reads that flag back.
 */
package com.ralmevio.velnotia.api.messaging;

import android.util.Log;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.NetworkAccessor;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.MessageListener;
import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.backend.core.tools.authenticator.NetAuthenticator;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.velnotia.api.managers.ContextManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public final class HttpReceiver extends TimerTask implements MessageReceiver, NetworkAccessor{

  private static final String CLIENT_ID = "virtualGateway";
  private static final String NUMBER_OF_MESSAGE_KEY = "number-of-message";
  private static final String SEPERATE_MESSAGE_STRING_KEY = "seperate-message-string";

  private static final String TAG = "HttpReceiver";

  /**
   * Each receiver owns its timer thread; a TimerTask can be scheduled only once, so a second init
   * on the same instance throws IllegalStateException.
   */
  private Timer timer = new Timer();
  private String clientId;
  /**
   * Set by every run: true after any HTTP response, false when access is refused or the request
   * throws.
   */
  private boolean networkStatus;
  private MessageListener messageListener;

  public HttpReceiver() {
  }

  @Override
  public void init() {
    this.clientId = CLIENT_ID + ContextManager.getInstance().getSerialNumber();

    final String login = ConfigurationManager.getInstance().getString(
        "agent.login");
    final String password = ConfigurationManager.getInstance().getString(
        "agent.password");
    // The credentials apply to the whole JVM, so every later URL connection that meets an
    // authentication challenge uses them.
    Authenticator.setDefault(new NetAuthenticator(login, password));
    NetworkManager.getInstance().setNetworkAccessor(this);

    final int pollingPeriod = ConfigurationManager.getInstance().getInt(
        "http.rest.receiver.pollingPeriod");
    // The first poll runs at once; Timer.schedule is fixed-delay, so each later poll starts
    // pollingPeriod milliseconds after the previous one actually began.
    timer.schedule(this, 0, pollingPeriod);

    Log.i(TAG,"receiver configured and started");
  }

  @Override
  public void setMessageListener(MessageListener messageListener) {
    this.messageListener = messageListener;
  }

  @Override
  public void run() {
    try{
      // When access is refused, no request is made and failToAccessNetwork is not called.
      if (!NetworkManager.getInstance().isAllowedToAccessNetwork()) {
        this.networkStatus = false;
        return;
      }
      final URL url = getURL();
      HttpURLConnection huc = null;

      try{
        huc = (HttpURLConnection) url.openConnection();

        final int pollingPeriod = ConfigurationManager.getInstance()
            .getInt("http.rest.receiver.pollingPeriod");

        // configure the HttpURLConnection
        huc.setRequestMethod("GET");
        // Each timeout is half the polling period, e.g. a 10000 ms period allows 5000 ms to
        // connect and 5000 ms to read.
        huc.setConnectTimeout(pollingPeriod / 2);
        huc.setReadTimeout(pollingPeriod / 2);
        huc.setRequestProperty("clientId", this.clientId);

        // send the request
        // read the response
        if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
          StringBuilder textReceived = new StringBuilder();
          BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
          try {
            String textTmp;
            // readLine strips line terminators, so lines are joined with nothing between them.
            while ((textTmp = reader.readLine()) != null) {
              textReceived.append(textTmp);
            }
          } finally{
            reader.close();
          }

          // A missing or non-numeric header counts as one message, so the whole body is decoded as
          // a single JSON document.
          final int numberOfMessageReceived = huc.getHeaderFieldInt(
              NUMBER_OF_MESSAGE_KEY, 1);
          Log.i(TAG,"receive message(s):" + numberOfMessageReceived);

          final String[] messages;
          if (numberOfMessageReceived > 1) {
            final String seperateMessageString = huc
                .getHeaderField(SEPERATE_MESSAGE_STRING_KEY);
            // String.split treats the separator header as a regular expression and drops trailing
            // empty pieces.
            messages = textReceived.toString().split(seperateMessageString);
          } else {
            messages = new String[]{textReceived.toString()};
          }

          // A message that fails to decode, or whose listener throws, is logged and skipped; the
          // rest of the batch is still delivered.
          for (final String msg : messages) {
            try {
              final DeviceMessage message = MessageHelper.fromJson(msg);

              if(messageListener != null){
                messageListener.onReceivedMessage(message);
                Log.i(TAG,"message consumed : " + message);
              }
            } catch (Throwable e) {
              Log.w(TAG,"Exception was thrown when unmarshal message : " + e);
            }
          }
        } else if (huc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
          Log.i(TAG,"receive message with no content");
        }else{
          Log.w(TAG,"responseCode=" + huc.getResponseCode());
        }
        // Reached for 200, 204 and any other status alike, so the flag means the server answered,
        // not that messages arrived.
        this.networkStatus = true;
      } finally{
        huc.disconnect();
      }
    } catch (MalformedURLException e) {
      Log.w(TAG,"Exception occured" + e);
      NetworkManager.getInstance().failToAccessNetwork();
      this.networkStatus = false;
    } catch (IOException e) {
      Log.w(TAG,"Exception occured" + e);
      NetworkManager.getInstance().failToAccessNetwork();
      this.networkStatus = false;
    } catch (Throwable t) {
      Log.w(TAG,"Exception occured" + t);
      this.networkStatus = false;
    }
  }

  @Override
  public boolean tryNetworkAccess(){
    // Performs a full poll on the caller's thread, delivering any messages it gets.
    run();
    return networkStatus;
  }

  private URL getURL() throws MalformedURLException {
    // initialize the target url
    final String httpURL = ConfigurationManager.getInstance().getString(
        "broker.url");
    
    final int httpPort =  ConfigurationManager.getInstance().getInt(
        "http.rest.port");
    
    final String destinationName = GatewayManager.getInstance().getGateway().getId();
    final String destinationType = "topic";
    final String restPath = ConfigurationManager.getInstance().getString(
        "http.rest.path");
    
    final StringBuilder url = new StringBuilder("http://");
    url.append(httpURL).append(":").append(httpPort);
    url.append("/").append(restPath).append("/").append(destinationType).append(
        "/").append(destinationName);

    Log.i(TAG,"url for receive : " + url.toString());
    return new URL(url.toString());
  }
}
