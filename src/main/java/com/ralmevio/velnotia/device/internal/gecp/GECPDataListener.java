/*
 * Callback that receives incoming raw bytes from a connection.
 */
package com.ralmevio.velnotia.device.internal.gecp;

public interface GECPDataListener {
	
	public void onReceivedData(byte[] data);
}
