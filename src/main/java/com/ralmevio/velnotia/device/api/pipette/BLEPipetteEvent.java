/*
 * Empty event type handed to BLEPipetteEventListener; it carries no data.
 */
package com.ralmevio.velnotia.device.api.pipette;

public class BLEPipetteEvent
{
}
