/*
 * Handles HTTP POST requests for the embedded server. A body posted to a path starting with
 * /addEndDevice is read as an EndDevice and stored in the gateway. Any other path must be
 * /{deviceId}/{serviceName}/{actionName} with a DataSet body of name/value pairs. For that path,
 * each active event-driven subscription on the same service and action asks the device's service
 * whether the values call for an event, and if so an EVENT message carrying them goes out through
 * the gateway's sender. Both paths parse XML through a reader with DTD and external entity support
 * turned off.
 */
package com.ralmevio.eobject.backend.core.webservice;

import com.ralmevio.eobject.backend.core.eobjectservice.EObjectServiceCaller;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.SubscriptionManager;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.backend.core.tools.helper.DeviceServiceHelper;
import com.ralmevio.eobject.backend.core.webservice.storage.Data;
import com.ralmevio.eobject.backend.core.webservice.storage.DataSet;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceHandler extends AbstractHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebServiceHandler.class);

	public void handle( String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response )
            throws IOException, ServletException	{
    	// The request is marked handled before any check, so Jetty passes no request on to another
    	// handler, rejected ones included.
    	baseRequest.setHandled( true );

    	if (!"POST".equals(request.getMethod())) {
    		LOGGER.warn("received a request no POST");
    		// Other methods get status 405 and no further processing.
    		response.setStatus(405, "not POST");
    	}
    	else {
        	String path = new String(target);
        	// This is a prefix match, so a path like /addEndDeviceX also takes this route.
        	if(path.startsWith("/addEndDevice")) {
				addEndDevice(path, request, response);
        	}
        	else 	 {
        		treatEventDrivenAction(path, request, response);
        	}
    	}
    }


    /**
     * Sets status 417 for a bad path and 500 for a body that cannot be parsed as a DataSet;
     * otherwise it sets 200 after checking every event-driven subscription.
     */
    private void treatEventDrivenAction(String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String pathTreatment = path;
		// The leading slash is removed so that split yields no empty first element, e.g.
		// "/d1/light/switch" gives ["d1","light","switch"]; split also drops a trailing empty
		// element, so "/d1/light/switch/" passes, while "/d1/light" gives two parts and is
		// rejected.
		if(pathTreatment.startsWith("/")) {
			pathTreatment = pathTreatment.substring(1);
		}
		//get deviceId and service and action
		String[] pathParams = pathTreatment.split("/");
		
		if(pathParams.length!=3) {
			LOGGER.warn("path of webservices not respected : /{deviceId}/{serviceName}/{actionName}");
			response.setStatus(417, "path expected is /{deviceId}/{serviceName}/{actionName}");
			return;
		}
		String deviceId = pathParams[0];
		String serviceName = pathParams[1];
		String actionName = pathParams[2];
		LOGGER.info("deviceId={}, serviceName={}, actionName={}", deviceId, serviceName, actionName);
		
		try {
			JAXBContext context = JAXBContext.newInstance(DataSet.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			DataSet datas = (DataSet) unmarshaller.unmarshal(createReader(extractContent(request)));
			Map<String,String> currentValues = new HashMap<String, String>();
			for(Data data : datas.getDatas()) {
				// If two data entries share a name, the later value replaces the earlier one in
				// the map.
				currentValues.put(data.getName(),data.getValue());
			}
			LOGGER.info("dataset received : {}",currentValues);
			
			//check subscription caracteristics
			for(String id : SubscriptionManager.getInstance().getEventDrivenSubscriptionIds()) {
				DeviceSubscription subscription = SubscriptionManager.getInstance().get(id);
				// The conditions below short-circuit, so the device service is looked up only for
				// a subscription whose service and action match and that is not stopped.
				DeviceMessage subscriptionMessage = subscription.getSubscriptionMessage();
				//same service and action, active subscription, and the service asks for an event
				if(subscriptionMessage.getServiceName().equals(serviceName) &&
						subscriptionMessage.getActionName().equals(actionName) && 
						!subscription.isStopped() &&
						DeviceServiceHelper.getDeviceService(deviceId, serviceName).hasToSendEvent(actionName, currentValues, subscriptionMessage.getValues())) {
					// The event is built as a response to the subscription message, then retyped
					// as EVENT and given the received values.
					DeviceMessage event = MessageHelper.createResponse(subscriptionMessage);
					event.setType(MessageType.EVENT);
					event.setValues(currentValues);
					GatewayManager.getInstance().getSenderImpl().sendMessage(event);					
				}
				else {
					// This is logged once for each subscription that does not match, so one
					// request can log it several times.
					LOGGER.info("datas not treated");
				}
			}

			// The status is 200 even when no subscription produced an event.
			response.setStatus(200);
			
		} catch (JAXBException e) {
			LOGGER.warn("following exception was thrown",e);
			// Parsing happens before the subscription loop, so on this path no event is sent; the
			// reason text is the exception's text.
			response.setStatus(500, e.toString());
		}

		
	}


	/**
	 * Sets status 406 for a device whose id is null or blank and 400 for XML that cannot be
	 * parsed; on success no status is set, so the response keeps the servlet default of 200.
	 */
	private void addEndDevice(String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String content = extractContent(request);
		
		try {
			JAXBContext context = JAXBContext.newInstance(EndDevice.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			EndDevice endDevice = (EndDevice) unmarshaller.unmarshal(createReader(content));
			LOGGER.info("endDevice received {}", endDevice);
			if(endDevice.getId() == null || endDevice.getId().trim().length()==0) {
				LOGGER.warn("endDevice {} not accepted because id is not set", endDevice);
				response.setStatus(406, "id of given endDevice is required");				
			}
			else {
				//eliminate double device: the received one replaces the stored one
				GatewayManager.getInstance().getGateway().getDevices().remove(endDevice);
				GatewayManager.getInstance().getGateway().getDevices().add(endDevice);
				// The gateway is saved before updateGatewayWithXML runs, so the stored gateway
				// already holds the new device at that point.
				GatewayManager.getInstance().saveGateway();
				EObjectServiceCaller.updateGatewayWithXML();
			}
	    } catch (JAXBException e) {
	    	LOGGER.warn("following exception was thrown", e);
	    	response.setStatus(400, e.toString());
	    }
	}


	// XML reader without DTD and external entity support
	private XMLStreamReader createReader(String content) throws JAXBException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// These two settings stop the parser from resolving DTDs or entity references in the
		// posted body, so it reads no local files or URLs named in the XML.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			return factory.createXMLStreamReader(new ByteArrayInputStream(content.getBytes()));
		} catch (XMLStreamException e) {
			// Stream errors are wrapped so that callers catch a single exception type and map it
			// to their own error status.
			throw new JAXBException(e);
		}
	}


	private String extractContent(HttpServletRequest request)
			throws IOException {
		StringBuilder  content = new StringBuilder();
		String line;
		// Lines are joined without their line breaks, so a body of the two lines "<a>x" and
		// "y</a>" is parsed as "<a>xy</a>".
		while((line=request.getReader().readLine())!=null) {
			content.append(line);
		}
		LOGGER.info("content : {}",content);
		return content.toString();
	}
}
