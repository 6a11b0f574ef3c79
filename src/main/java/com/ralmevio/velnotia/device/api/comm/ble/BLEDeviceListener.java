package com.ralmevio.velnotia.device.api.comm.ble;

/**
 * The abstract callbacks used when scanning devices using BLE.
 * 
 */
public interface BLEDeviceListener {

	/**
	 * Triggers when discovering and correctly identifying a DFU BLE device (the firmware
	 * upgrade compatible BLE Pipetman).
	 * 
	 * @param dfuImpl
	 *            the DFU device object.
	 */
	public void onScanningDFU(DFUBLEPipetman dfuImpl);

	/**
	 * Triggers when discovering and correctly identifying a BLE Pipetman (the non-DFU
	 * device).
	 * 
	 * @param blePipetman
	 *            the BLE pipette object.
	 */
	public void onScanningPipetman(BLEPipetman blePipetman);

	/**
	 * Triggers when discovering and correctly identifying a BLE MFButton
	 * 
	 * @param bleMFButton
	 *            the BLE-compatible MFButton device.
	 */
	public void onScanningMFButton(BLEMFButton bleMFButton);

}
