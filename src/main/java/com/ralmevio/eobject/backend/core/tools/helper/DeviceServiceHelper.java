package com.ralmevio.eobject.backend.core.tools.helper;

import com.ralmevio.eobject.backend.core.managers.EndDeviceManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.impl.DefaultEndDeviceManagerImpl;
import com.ralmevio.eobject.backend.core.managers.impl.EndDeviceTreatment;
import com.ralmevio.eobject.backend.core.services.DeviceService;
import com.ralmevio.eobject.backend.core.services.EndDeviceService;
import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.eobject.core.model.Service;

import java.util.HashMap;
import java.util.Map;

public class DeviceServiceHelper {

	/**
	 * Gets a DeviceService from the running system.
	 * The service is looked up among the services of the gateway and the services of the end devices.
	 * 
	 * @param deviceId : the id of the device on which we want to request
	 * @param serviceName : the name of the service to get
	 * 
	 * @return the device service which id is deviceId and service name is serviceName 
	 */
	public static DeviceService getDeviceService(String deviceId, String serviceName){

		// The map is rebuilt on every call from the gateway and current end devices, so lookups
		// always reflect the live state.
		Map<String, Map<String, DeviceService>> deviceServices = new HashMap<String, Map<String, DeviceService>>();
		Gateway gateway = GatewayManager.getInstance().getGateway();
		deviceServices.put(gateway.getId(), new HashMap<String, DeviceService>());
		for (Service service : gateway.getServices()) {
			deviceServices.get(gateway.getId()).put(service.getName(), GatewayManager.getInstance().getServiceImpl(service.getName()));
		}
		
		// The cast requires EndDeviceManager's instance to be DefaultEndDeviceManagerImpl;
		// otherwise ClassCastException.
		DefaultEndDeviceManagerImpl endDeviceManager = (DefaultEndDeviceManagerImpl)EndDeviceManager.getInstance();
		Map<String, EndDeviceTreatment> endDeviceTreatments = endDeviceManager.getEndDeviceTreatments();
		for (Map.Entry<String, EndDeviceTreatment> entry : endDeviceTreatments.entrySet()) {
			// An end device whose id equals the gateway id replaces the gateway's service map.
			deviceServices.put(entry.getKey(), new HashMap<String, DeviceService>());
			for (Map.Entry<String, EndDeviceService> entry2 : entry.getValue().getServicesImpl().entrySet()) {
				deviceServices.get(entry.getKey()).put(entry2.getKey(), entry2.getValue());
			}
		}
		// Returns null for an unknown device or an unknown service name.
		return deviceServices.get(deviceId) == null ? null : deviceServices.get(deviceId).get(serviceName);
	}

}
