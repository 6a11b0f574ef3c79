package velnotia.api.comm.mobile.plugin.pipettePM2;

import android.util.Log;

import velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation;
import velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * Builds counter request packets and queues them on a shared operation list. Nothing is sent from
 * here; whoever owns the list processes the queue in order.
 */
public class PippettingCounters {

    private static final String TAG = "PippettingCounters";

    /**
     * This map is never read or written in this class.
     */
    private HashMap<String, UnifiedProtocol.PipetteCommand> mCntFromFisrtPipCmds = new HashMap<>();

    private List<PipetteNusOperation> mOperationList;

    /**
     * The list is kept by reference, so operations added here are seen by the caller that owns it.
     */
    PippettingCounters(List<PipetteNusOperation> operationList) {
        mOperationList = operationList;
    }

    /**
     * Get total Counters between two date
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void getTotalCountersBetweenTwoDate(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        // Convert date to julian day
        Calendar calendar = Calendar.getInstance();
        int startDayOfYear, endDayOfYear;

        Date startDate = new Date();
        startDate.setTime(args.getLong(1));
        calendar.setTime(startDate);
        // For example, a timestamp on 1 February gives 32.
        startDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        Date endDate = new Date();
        endDate.setTime(args.getLong(2));
        // The same Calendar instance is reused; setTime replaces the previous date entirely.
        calendar.setTime(endDate);
        endDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        UnifiedProtocol Uproto = new UnifiedProtocol();
        // Days go to the device as decimal strings without padding, for example "5", not "005".
        CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_PERIOD,
                Integer.toString(startDayOfYear), Integer.toString(endDayOfYear));
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_TOTAL_COUNTERS_BETWEEN_TWO_DATE, CMD.getBytes(StandardCharsets.UTF_8),
                "getTotalCountersBetweenTwoDate");

        // The constructor result is assigned just above, so this check always passes.
        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Get application counters between two date
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void getAppCountersBetweenTwoDate(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        // Convert date to julian day
        Calendar calendar = Calendar.getInstance();
        int startDayOfYear, endDayOfYear;

        Date startDate = new Date();
        startDate.setTime(args.getLong(1));
        calendar.setTime(startDate);
        startDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        Date endDate = new Date();
        endDate.setTime(args.getLong(2));
        calendar.setTime(endDate);
        endDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_GET_APP_PERIOD,
                args.getString(3), Integer.toString(startDayOfYear), Integer.toString(endDayOfYear));
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_APP_COUNTERS_BETWEEN_TWO_DATE, CMD.getBytes(StandardCharsets.UTF_8),
                "getAppCountersBetweenTwoDate");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Get pipetter application counters from first pipeting ever
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void getAppCountersFromFirstPipetting(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_GET_APP, args.getString(1));
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_APP_COUNTERS_FROM_FIRST_PIPETTING, CMD.getBytes(StandardCharsets.UTF_8),
                "getAppCountersFromFirstPipetting");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Get pipetter counters from first pipeting ever
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void getCountersFromFirstPipetting(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_GET_PIP);
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_COUNTERS_FROM_FIRST_PIPETTING, CMD.getBytes(StandardCharsets.UTF_8),
                "getCountersFromFirstPipetting");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Get pipetter counters for one day
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void getPipetteCountersOfOneDay(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        // Convert date to julian day
        Calendar calendar = Calendar.getInstance();
        int dayOfYear;

        Date date = new Date();
        date.setTime(args.getLong(1));
        calendar.setTime(date);
        dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_GET_DAY,
                Integer.toString(dayOfYear));
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_PIPETTING_COUNTER_FOR_ONE_DAY, CMD.getBytes(StandardCharsets.UTF_8),
                "getPipettingCounterForOneDay");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Reset pipetter counters for one day
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void resetPipetteCountersOfOneDay(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        // Convert date to julian day
        Calendar calendar = Calendar.getInstance();
        int dayOfYear;

        Date date = new Date();
        date.setTime(args.getLong(1));
        calendar.setTime(date);
        dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_RESET_DAY,
                Integer.toString(dayOfYear));
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.RESET_PIPETTE_COUNTERS_OF_ONE_DAY, CMD.getBytes(StandardCharsets.UTF_8),
                "resetPipetteCountersOfOneDay");
        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * set pipetter counters for one day
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void setPipetteCountersOfOneDay(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        // Convert date to julian day
        Calendar calendar = Calendar.getInstance();
        int dayOfYear;

        Date date = new Date();
        date.setTime(args.getLong(1));
        calendar.setTime(date);
        dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_SET_DAY,
                Integer.toString(dayOfYear), args.getString(2), args.getString(3));
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_COUNTER_FOR_ONE_DAY, CMD.getBytes(StandardCharsets.UTF_8), "setCountersForOneDay");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Get pipetter cycles counters for one month
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void getPipetteCountersOfOneMonth(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        // Convert date to Relative month
        Calendar calendar = Calendar.getInstance();
        int monthOfYear;

        Date date = new Date();
        date.setTime(args.getLong(1));
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so one is added to give 1 to 12. March, for example, gives
        // 3.
        monthOfYear = (calendar.get(Calendar.MONTH) + 1);

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_GET_MON,
                Integer.toString(monthOfYear));
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_PIPETTING_COUNTER_FOR_ONE_MONTH, CMD.getBytes(StandardCharsets.UTF_8),
                "getPipettingCounterForOneMonth");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Reset pipetter cycles counters for one month
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void resetPipetteCountersOfOneMonth(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        // Convert date to Relative month
        Calendar calendar = Calendar.getInstance();
        int monthOfYear;

        Date date = new Date();
        date.setTime(args.getLong(1));
        calendar.setTime(date);
        monthOfYear = (calendar.get(Calendar.MONTH) + 1);

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_RESET_MONTH,
                Integer.toString(monthOfYear));
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.RESET_PIPETTE_COUNTERS_OF_ONE_MONTH, CMD.getBytes(StandardCharsets.UTF_8),
                "resetPipetteCountersOfOneMonth");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Get pipetter cycles counters for one year
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void getPipetteCountersOfOneYear(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_GET_ALL);
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_PIPETTING_COUNTER_FOR_ONE_YEAR, CMD.getBytes(StandardCharsets.UTF_8),
                "getPipettingCounterForOneYear");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Reset all pipetter counters
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void resetAllPipetteCounters(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_RESET_ALL);
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.RESET_ALL_COUNTERS, CMD.getBytes(StandardCharsets.UTF_8),
                "resetAllCounters");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Get pipetter cycles counters for a period
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void getPipetteCountersOfAPeriod(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        // Convert date to julian day
        Calendar calendar = Calendar.getInstance();
        int startDayOfYear, endDayOfYear;

        Date startDate = new Date();
        startDate.setTime(args.getLong(1));
        calendar.setTime(startDate);
        startDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        Date endDate = new Date();
        endDate.setTime(args.getLong(2));
        calendar.setTime(endDate);
        endDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_GET_PERIOD,
                Integer.toString(startDayOfYear), Integer.toString(endDayOfYear));
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_PIPETTING_COUNTER_FOR_PERIOD, CMD.getBytes(StandardCharsets.UTF_8),
                "getPipettingCounterForaPeriod");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Get pipetter total cycles counters
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void getPipetteTotalCyclesCounter(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_GET_TOT_CYCLES);
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_PIPETTE_TOTAL_CYCLES_COUNTERS, CMD.getBytes(StandardCharsets.UTF_8),
                "getPipetteTotalCyclesCounter");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

    /**
     * Reset pipetter total cycles counters
     *
     * @param args       contains request parameters
     * @param callbackContext   cordova callback to set the error message if needs to be
     * @throws JSONException    in case of JSON error
     */
    public void resetPipetteTotalCyclesCounter(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        PipetteNusOperation operation;
        String CMD;

        UnifiedProtocol Uproto = new UnifiedProtocol();
        CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_RESET_TOT_CYCLES);
        Log.d(TAG, "CMD = " + CMD);
        operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.RESET_PIPETTE_TOTAL_CYCLES_COUNTERS, CMD.getBytes(StandardCharsets.UTF_8),
                "resetPipetteTotalCyclesCounter");

        if (null != operation) {
            mOperationList.add(operation);
        }
    }

}
