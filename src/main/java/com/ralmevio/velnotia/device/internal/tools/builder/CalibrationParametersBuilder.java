package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.model.mfbutton.CalibrationParameters;

import java.util.Date;

public class CalibrationParametersBuilder
{

    /**
     * Values must be in the index order given below; fewer than 31 entries throw
     * ArrayIndexOutOfBoundsException.
     */
    public static CalibrationParameters fromValues( Object[] values )
    {
        CalibrationParameters params = new CalibrationParameters();
        // calibration number 0
        params.setCalibrationNumber( Integer.parseInt(
                values[0].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // pipette model 1
        params.setPipetteModel( values[1].toString().trim() );
        // serial number 2
        params.setSerialNumber( values[2].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) );
        // tips type 3
        params.setTipsType( values[3].toString().trim() );
        // balance serial number 4
        params.setBalanceSerialNumber( values[4].toString().trim() );
        // calibration balance date 5
        params.setCalibrationBalanceNextDate( new Date( 1000 * Long.parseLong(
                values[5].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ).replaceAll( "[-+.^:,]", "" ) ) ) );
        // balance resolution 6
        params.setBalanceResolution(
                Double.parseDouble( values[6].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // temperature sensor serial number 7
        params.setTemperatureSensorSerialNumber( values[7].toString().trim() );
        // calibration temperature sensor date 8
        params.setCalibrationTemperatureSensorNextDate( new Date( 1000 * Long.parseLong(
                values[8].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) ) );
        // hygrometric sensor serial number 9
        params.setHygrometricSensorSerialNumber( values[9].toString().trim() );
        // calibration hygrometric sensor date 10
        params.setCalibrationHygrometricSensorNextDate( new Date( 1000 * Long.parseLong(
                values[10].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) ) );
        // barometric sensor serial number 11
        params.setBarometricSensorSerialNumber( values[11].toString().trim() );
        // calibration barometric sensor date 12
        params.setCalibrationBarometricSensorNextDate( new Date( 1000 * Long.parseLong(
                values[12].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) ) );
        // water sensor serial number 13
        params.setWaterSensorSerialNumber( values[13].toString().trim() );
        // calibration water sensor date 14
        params.setCalibrationWaterSensorNextDate( new Date( 1000 * Long.parseLong(
                values[14].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) ) );
        // factor z correction 15
        params.setFactorZCorrection(
                Double.parseDouble( values[15].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // evaporation correction 16
        params.setEvaporationCorrection(
                Double.parseDouble( values[16].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // air temperature 17
        params.setAirTemperature(
                Double.parseDouble( values[17].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // barometric pressure 18
        params.setBarometricPressure(
                Integer.parseInt( values[18].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // relative humidity 19
        params.setRelativeHumidity(
                Integer.parseInt( values[19].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // control date 20
        params.setControlDate( new Date( 1000 * Long.parseLong(
                values[20].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) ) );
        // controller name 21
        params.setControllerName( values[21].toString().trim() );
        // mean at 10 percent 22
        params.setMeanAt10Percent(
                Double.parseDouble( values[22].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // systematic error at 10 percent 23
        params.setSystematicErrorAt10Percent(
                Double.parseDouble( values[23].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // random error at 10 percent 24
        params.setRandomErrorAt10Percent(
                Double.parseDouble( values[24].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // mean at 50 percent 25
        params.setMeanAt50Percent(
                Double.parseDouble( values[25].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // systematic error at 50 percent 26
        params.setSystematicErrorAt50Percent(
                Double.parseDouble( values[26].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // random error at 50 percent 27
        params.setRandomErrorAt50Percent(
                Double.parseDouble( values[27].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // mean nominal 28
        params.setMeanNominal(
                Double.parseDouble( values[28].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // systematic error nominal 29
        params.setSystematicErrorNominal(
                Double.parseDouble( values[29].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        // random error nominal 30
        params.setRandomErrorNominal(
                Double.parseDouble( values[30].toString().trim().replaceAll( "[^\\x00-\\x7F]", "" ) ) );
        return params;
    }

    /**
     * Inverse of fromValues with the same index order; dates become epoch seconds and must not be
     * null.
     */
    public static Object[] toValues( CalibrationParameters params )
    {
        return new Object[]{
                // calibration number 0
                params.getCalibrationNumber(),
                // pipette model 1
                params.getPipetteModel(),
                // serial number 2
                params.getSerialNumber(),
                // tips type 3
                params.getTipsType(),
                // balance serial number 4
                params.getBalanceSerialNumber(),
                // calibration balance date 5
                params.getCalibrationBalanceNextDate().getTime() / 1000,
                // balance resolution 6
                params.getBalanceResolution(),
                // temperature sensor serial number 7
                params.getTemperatureSensorSerialNumber(),
                // calibration temperature sensor date 8
                params.getCalibrationTemperatureSensorNextDate().getTime() / 1000,
                // hygrometric sensor serial number 9
                params.getHygrometricSensorSerialNumber(),
                // calibration hygrometric sensor date 10
                params.getCalibrationHygrometricSensorNextDate().getTime() / 1000,
                // barometric sensor serial number 11
                params.getBarometricSensorSerialNumber(),
                // calibration barometric sensor date 12
                params.getCalibrationBarometricSensorNextDate().getTime() / 1000,
                // water sensor serial number 13
                params.getWaterSensorSerialNumber(),
                // calibration water sensor date 14
                params.getCalibrationWaterSensorNextDate().getTime() / 1000,
                // factor z correction 15
                params.getFactorZCorrection(),
                // evaporation correction 16
                params.getEvaporationCorrection(),
                // air temperature 17
                params.getAirTemperature(),
                // barometric pressure 18
                params.getBarometricPressure(),
                // relative humidity 19
                params.getRelativeHumidity(),
                // control date 20
                params.getControlDate().getTime() / 1000,
                // controller name 21
                params.getControllerName(),
                // mean at 10 percent 22
                params.getMeanAt10Percent(),
                // systematic error at 10 percent 23
                params.getSystematicErrorAt10Percent(),
                // random error at 10 percent 24
                params.getRandomErrorAt10Percent(),
                // mean at 50 percent 25
                params.getMeanAt50Percent(),
                // systematic error at 50 percent 26
                params.getSystematicErrorAt50Percent(),
                // random error at 50 percent 27
                params.getRandomErrorAt50Percent(),
                // mean nominal 28
                params.getMeanNominal(),
                // systematic error nominal 29
                params.getSystematicErrorNominal(),
                // random error nominal 30
                params.getRandomErrorNominal() };
    }

}
