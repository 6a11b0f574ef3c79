/*
 * Declares one lookup returning the serial devices the system currently reports.
 */
package com.ralmevio.velnotia.device.internal.tools.serial;

import java.util.Collection;

public interface SerialDeviceSearcher {

	Collection<SerialDeviceInfo> getSerialDeviceInfos();

}
