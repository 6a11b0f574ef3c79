package com.ralmevio.velnotia.device.api.pipette;

/**
 * API common to
 * <ul>
 * <li>Pipetman (USB and BLE protocols)</li>
 * <li>M-F Button (BLE protocol)</li>
 * </ul>
 *
 */
public interface PipetteCommonAPI
{
	/**
	 * Shared by every pipette API, whether it talks over USB or Bluetooth.
	 */
	void close();
}
