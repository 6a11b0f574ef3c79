package com.ralmevio.velnotia.device.api.pipette;

/**
 * Listener which is notified when a BTLE event occurs.
 */
public interface BLEPipetteEventListener
{
	/**
	 * Called once per received Bluetooth event; the event object itself holds no data.
	 */
	void onReceivingEvent(BLEPipetteEvent bleEvent);
}
