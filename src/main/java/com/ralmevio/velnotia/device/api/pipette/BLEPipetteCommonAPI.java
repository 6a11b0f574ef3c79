package com.ralmevio.velnotia.device.api.pipette;

/**
 * Common Bluetooth API.
 * Applicable to :
 * <ul>
 * <li>Pipetman</li>
 * <li>M-F Button</li>
 * </ul>
 *
 */
public interface BLEPipetteCommonAPI extends PipetteCommonAPI
{
	/**
	 * Set a listener which is notified when a Bluetooth event is received.
	 * @param pipetteListener
	 */
	void setBLEPipetteEventListener(BLEPipetteEventListener pipetteListener);
}
