/*
 * Carries GECP data over a BLE connection through one service, using an rx characteristic for
 * outgoing writes and a tx characteristic for incoming notifications. The constructor registers
 * itself as the connection's listener, checks the service and both characteristics, and enables tx
 * notifications. After that, writeData sends outgoing bytes, and onNotification hands incoming
 * ones to the GECPDataListener set by setGECPDataListener.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEConn;
import com.ralmevio.velnotia.device.internal.gecp.GECPConnection;
import com.ralmevio.velnotia.device.internal.gecp.GECPDataListener;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GECPConnectionImpl implements GECPConnection, BLENotificationListener{

	private final static Logger LOGGER = LoggerFactory.getLogger(GECPConnectionImpl.class);
	
	private GECPDataListener dataListener;
	private BLEConn bleConn;
	private byte[] serviceUUID;
	private byte[] rxUUID;
	private byte[] txUUID;
	
	public GECPConnectionImpl(BLEConn bleConn, byte[] serviceUUID, byte[] rxUUID, byte[] txUUID) throws DeviceAPIException {
		this.bleConn =  bleConn;
		this.serviceUUID = serviceUUID;
		this.rxUUID = rxUUID;
		this.txUUID = txUUID;
		
		bleConn.setBLENotificationListener(this);
		
		LOGGER.info("checking if service {} exists on remote gatt...", ByteHelper.toHexString(serviceUUID));
		if(!bleConn.hasService(serviceUUID)){
			throw new DeviceAPIException(String.format("service %s not found on remote gatt", ByteHelper.toHexString(serviceUUID)));
		}
		LOGGER.info("checking if rx/tx characteristics exist on remote gatt...");
		boolean hasRx = bleConn.hasCharacteristic(rxUUID, serviceUUID);
		boolean hasTx = bleConn.hasCharacteristic(txUUID, serviceUUID);
		if(!hasRx || !hasTx){
			throw new DeviceAPIException(String.format("rx/tx characteristics not found on remote gatt : %s / %s",ByteHelper.toHexString(rxUUID),
																																							ByteHelper.toHexString(txUUID)));
		}

		LOGGER.info("enabling notifications on tx characteristic...");
		bleConn.enableNotification(txUUID, serviceUUID);
	}

	@Override
	public void setGECPDataListener(GECPDataListener dataListener) {
		this.dataListener = dataListener;
	}

	@Override
	public void onNotification(byte[] characteristicUUID, byte[] data) {
		try{
			// Notifications from any other characteristic, or arriving before a listener is set,
			// are dropped. A listener exception is logged here rather than passed back to the BLE
			// connection.
			if(Arrays.equals(txUUID, characteristicUUID) && dataListener != null){
				dataListener.onReceivedData(data);
			}
		}catch (Throwable e) {
			LOGGER.warn("following exception was thrown", e);
		}
	}

	@Override
	public void writeData(byte[] data) throws DeviceAPIException {
		try{
			// Data is sent in 20-byte writes, in order. If one write fails, the pieces already
			// written stay sent and the failure is rethrown as a DeviceAPIException.
			List<byte[]> datas = ByteHelper.split(data, 20);
			for(byte[] bd : datas){
				bleConn.write(bd, rxUUID, serviceUUID);
			}
		}catch (Exception e) {
			LOGGER.error("following exception was thrown", e);
			throw new DeviceAPIException("failed to write data on rx characteristic : " + e.getMessage());
		}
	}
}
