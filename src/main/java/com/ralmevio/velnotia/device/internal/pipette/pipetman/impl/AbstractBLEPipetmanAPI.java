/*
 * Pipetman API reached over BLE. It adds current-date and calibration access on top of its USB
 * superclass, using the typed helpers readDate, writeDate, readCommand and writeCommand. The
 * current date is read and written as whole seconds. Calibration parameters come back as one
 * multi-value reply, which CalibrationParametersBuilder turns into an object indexed by position.
 */
package com.ralmevio.velnotia.device.internal.pipette.pipetman.impl;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.mfbutton.CalibrationParameters;
import com.ralmevio.velnotia.device.api.pipette.pipetman.BLEPipetmanAPI;
import com.ralmevio.velnotia.device.internal.model.APIImplType;
import com.ralmevio.velnotia.device.internal.model.PipetteData;
import com.ralmevio.velnotia.device.internal.tools.builder.CalibrationParametersBuilder;

import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of the Pipetman M - BLE API.
 */
public abstract class AbstractBLEPipetmanAPI extends AbstractUSBPipetmanAPI implements BLEPipetmanAPI
{

    private static final Logger LOGGER = LoggerFactory.getLogger( AbstractBLEPipetmanAPI.class );

    private APIImplType apiImplType;

    protected AbstractBLEPipetmanAPI( APIImplType apiImplType )
    {
        super( apiImplType );
        this.apiImplType = apiImplType;
    }

    /* (non-Javadoc)
     * @see com.ralmevio.velnotia.device.api.pipette.pipetman.BLEPipetmanAPI#getCurrentDate()
     */
    @Override
    public Date getCurrentDate() throws DeviceAPIException
    {
        PipetteData data = PipetteData.CURRENT_DATE;
        // readDate converts the seconds reply to a Date, so the milliseconds of a date given to
        // setCurrentDate do not come back.
        Date mfButtonDate = readDate( data );
        return mfButtonDate;
    }

    /* (non-Javadoc)
     * @see com.ralmevio.velnotia.device.api.pipette.pipetman.BLEPipetmanAPI#setCurrentDate(java.util.Date)
     */
    @Override
    public void setCurrentDate( Date date ) throws DeviceAPIException
    {
        PipetteData data = PipetteData.CURRENT_DATE;
        writeDate( data, date );
    }

    /* (non-Javadoc)
     * @see com.ralmevio.velnotia.device.api.pipette.pipetman.BLEPipetmanAPI#getCalibrationParameters(int)
     */
    @Override
    public CalibrationParameters getCalibrationParameters( int calibrationNumber ) throws DeviceAPIException
    {
        PipetteData data = PipetteData.CALIBRATION_PARAMETERS;
        // The calibration number is the only parameter. The reply must hold at least 31 values,
        // indices 0 to 30, or fromValues throws ArrayIndexOutOfBoundsException.
        Object[] values = readCommand( data, calibrationNumber );
        CalibrationParameters parameters = CalibrationParametersBuilder.fromValues( values );
        return parameters;
    }

    @Override
    public void test( PipetteData data ) throws DeviceAPIException
    {
        // Prints the raw reply values to standard output. An empty reply still throws from
        // readCommand.
        System.out.println( Arrays.toString( readCommand( data ) ) );
    }

    @Override
    public void testW( PipetteData data, String value ) throws DeviceAPIException
    {
        // Sends the string as the single value and discards the reply.
        writeCommand( data, value );
    }

}
