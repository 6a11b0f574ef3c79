package com.ralmevio.velnotia.device.api.comm.ble;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;

/**
 * The top-level root Bluetooth Low energy communication channel. This root object allows
 * grouping every BLE device detection.
 * 
 */
public interface BLEChannel {

	/**
	 * Start searching for the BLE devices that are currently advertising. Upon an
	 * advertising device that can be identified, one of the following callbacks is
	 * triggered:<br/>
	 * <ul>
	 * <li>{@link BLEDeviceListener#onScanningPipetman(BLEPipetman)}
	 * <li>{@link BLEDeviceListener#onScanningMFButton(BLEMFButton)}
	 * <li>{@link BLEDeviceListener#onScanningDFU(DFUBLEPipetman)}
	 * </ul>
	 * 
	 * @param duration
	 *            the scan duration.
	 * @param deviceListener
	 *            the callbacks that are notified upon a device found during scan.
	 * @throws DeviceAPIException
	 *             on any BLE error.
	 */
	void scan(int duration, BLEDeviceListener deviceListener) throws DeviceAPIException;

	/**
	 * close the BLE channel.
	 */
	void close();
}
