/*
 * Command API for a connected pipetman. GECP runs over the pipetman data service's RX and TX
 * characteristics. sendCommand builds the command name from the operation and data item, sends the
 * converted arguments, and returns the reply in one of two shapes: one element per reply value,
 * or, for three text-reply data items, a single rejoined string. close releases the BLE
 * connection.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.pipette.BLEPipetteEventListener;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEConn;
import com.ralmevio.velnotia.device.internal.gecp.GECPProtocolImpl;
import com.ralmevio.velnotia.device.internal.gecp.MessageParameter;
import com.ralmevio.velnotia.device.internal.gecp.StringParameter;
import com.ralmevio.velnotia.device.internal.model.APIImplType;
import com.ralmevio.velnotia.device.internal.model.OperationType;
import com.ralmevio.velnotia.device.internal.model.PipetmanCharacteristic;
import com.ralmevio.velnotia.device.internal.model.PipetmanService;
import com.ralmevio.velnotia.device.internal.model.PipetteData;
import com.ralmevio.velnotia.device.internal.pipette.pipetman.impl.AbstractBLEPipetmanAPI;
import com.ralmevio.velnotia.device.internal.tools.builder.GECPMessageParameterBuilder;
import com.ralmevio.velnotia.device.internal.tools.formatter.GECPMessageParameterFormatter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BLEPipetmanAPIImpl extends AbstractBLEPipetmanAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger(BLEPipetmanAPIImpl.class);

    private BLEPipetteEventListener blePipetteEventListener;

    private BLEConn bleConn;

    private GECPProtocolImpl gecp;

    /**
     * The implementation type goes to the base class, since this class does not store it.
     */
    public BLEPipetmanAPIImpl(APIImplType apiImplType, BLEConn bleConn) throws DeviceAPIException {
        super(apiImplType);
        this.bleConn = bleConn;

        // Any Throwable raised while setting up GECP becomes a DeviceAPIException that keeps only
        // the message.
        try {
            this.gecp = new GECPProtocolImpl(new GECPConnectionImpl(bleConn, PipetmanService.DATA_SERVICE.getUuid(),
                    PipetmanCharacteristic.RX.getUuid(), PipetmanCharacteristic.TX.getUuid()));
        } catch (Throwable e) {
            throw new DeviceAPIException(String.format("initializing BLEAPIPipetman failed : %s", e.getMessage()));
        }
    }

    @Override
    public void close() {
        LOGGER.info("closing...");
        bleConn.close();
    }

    @Override
    public void setBLEPipetteEventListener(BLEPipetteEventListener blePipetteEventListener) {
        this.blePipetteEventListener = blePipetteEventListener;

    }

    @Override
    protected Object[] sendCommand(OperationType type, PipetteData data, Object... params) throws DeviceAPIException {
        // Arguments are converted in order, each by the shared builder.
        MessageParameter[] args = new MessageParameter[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = GECPMessageParameterBuilder.fromObject(params[i]);
        }
        // The command name is the operation value directly followed by the data id; value "W" with
        // id "5" gives "W5".
        List<MessageParameter> values = gecp.sendCmd(
                new StringParameter(String.format("%s%s", type.getValue(), data.getId())), args);
        // For these three items the result is always a one-element array holding a String,
        // whatever the number of reply parameters.
        if (data == PipetteData.BASIC_COMMAND || data == PipetteData.TRANSFER_PROTOCOL || data == PipetteData.DFU_TRANSFER) {
            // The one-line reply of a text command, which GECP split at its commas, is joined again.
            return new Object[] { GECPMessageParameterFormatter.toString(values) };
        }
        // Every other item returns one element per reply parameter, in reply order, and an empty
        // reply gives an empty array.
        Object[] res = new Object[values.size()];
        for (int i = 0; i < values.size(); i++) {
            res[i] = values.get(i).getData();
        }
        return res;
    }

}
