/*
 * Command API for a connected MF button. GECP runs over the connection's MF button data service,
 * using its RX and TX characteristics. sendCommand turns an operation and a data item into one
 * GECP command and unwraps the reply into plain values. close releases the BLE connection.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.pipette.BLEPipetteEventListener;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEConn;
import com.ralmevio.velnotia.device.internal.gecp.GECPProtocol;
import com.ralmevio.velnotia.device.internal.gecp.GECPProtocolImpl;
import com.ralmevio.velnotia.device.internal.gecp.MessageParameter;
import com.ralmevio.velnotia.device.internal.gecp.StringParameter;
import com.ralmevio.velnotia.device.internal.model.APIImplType;
import com.ralmevio.velnotia.device.internal.model.MFButtonCharacteristic;
import com.ralmevio.velnotia.device.internal.model.MFButtonService;
import com.ralmevio.velnotia.device.internal.model.OperationType;
import com.ralmevio.velnotia.device.internal.model.PipetteData;
import com.ralmevio.velnotia.device.internal.pipette.mfbutton.impl.AbstractMFButtonAPI;
import com.ralmevio.velnotia.device.internal.tools.builder.GECPMessageParameterBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BLEMFButtonAPIImpl extends AbstractMFButtonAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger(BLEMFButtonAPIImpl.class);

    private BLEPipetteEventListener blePipetteEventListener;

    private BLEConn bleConn;

    private GECPProtocol gecp;

    /**
     * Anything thrown while setting up GECP, errors included, is rethrown as a DeviceAPIException
     * that carries only the original message.
     */
    public BLEMFButtonAPIImpl(APIImplType apiImplType, BLEConn bleConn) throws DeviceAPIException {
        this.bleConn = bleConn;

        try {
            this.gecp = new GECPProtocolImpl(new GECPConnectionImpl(bleConn, MFButtonService.DATA_SERVICE.getUuid(),
                    MFButtonCharacteristic.RX.getUuid(), MFButtonCharacteristic.TX.getUuid()));
        } catch (Throwable e) {
            throw new DeviceAPIException(String.format("initializing BLEAPIMFButton failed : %s", e.getMessage()));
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
        // Each argument is converted one by one by the builder, so an element count mismatch
        // cannot occur.
        MessageParameter[] args = new MessageParameter[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = GECPMessageParameterBuilder.fromObject(params[i]);
        }
        // The command name is the operation value followed directly by the data id; for example,
        // value "R" and id "17" give "R17".
        List<MessageParameter> values = gecp.sendCmd(
                new StringParameter(String.format("%s%s", type.getValue(), data.getId())), args);
        // Reply parameters are unwrapped in order through getData, and an empty reply yields an
        // empty array.
        Object[] res = new Object[values.size()];
        for (int i = 0; i < values.size(); i++) {
            res[i] = values.get(i).getData();
        }
        return res;
    }

}
