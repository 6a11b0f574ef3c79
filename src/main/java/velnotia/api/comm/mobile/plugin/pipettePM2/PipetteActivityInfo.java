/*
 * Answers two service-date queries with the constant success strings 1 and 50 without contacting
 * the pipette. The args are not read, and the operation list given to the constructor is stored
 * but not used by these two methods.
 */
package velnotia.api.comm.mobile.plugin.pipettePM2;

import velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;

public class PipetteActivityInfo {

    private static final String TAG = "PipetteActivityInfo";
    private List<PipetteNusOperation> mOperationList;


    PipetteActivityInfo(List<PipetteNusOperation> list) {
        this.mOperationList = list;
    }

    public void getCalculModeOfServiceDate(CordovaArgs args, CallbackContext callbackContext) {

        // fixed value, no pipette request
        callbackContext.success("1");
    }

    public void getThresholdDurationForDateMode(CordovaArgs args, CallbackContext callbackContext) {

        // fixed value, no pipette request
        callbackContext.success("50");
    }


}
