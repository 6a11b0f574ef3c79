/*
 * Drives a connected pipette through single-dose pipetting and multi-dispense cycles by queuing
 * protocol packets and moving a step machine forward as the device reports back. An init method
 * stores the cycle settings and resets the counters. Each later call to the matching start method
 * acts on the current step in mAcutalStatus: it builds a command with UnifiedProtocol and appends
 * it to the shared operation list as a PipetteNusOperation. Device events arrive through the
 * public handlers for actuator stop, actuator state, end of mix, end of command, connection-mode
 * reply and cancel reply. These handlers advance the step and report results to JavaScript through
 * a kept Cordova callback. A PipetteStatus object tracks mode, phase and stage alongside every
 * step, and undoAction cancels or purges a step that is still waiting for its click.
 */
package velnotia.api.comm.mobile.plugin.pipettePM2;

import android.annotation.SuppressLint;
import android.util.Log;

import com.polidea.rxandroidble2.RxBleConnection;

import velnotia.api.comm.mobile.plugin.pipettePM2.PipetteStatus.Mode;
import velnotia.api.comm.mobile.plugin.pipettePM2.PipetteStatus.Phase;
import velnotia.api.comm.mobile.plugin.pipettePM2.PipetteStatus.Stage;
import velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation;
import velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol;
import velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.Action;
import velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.Device;
import velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PurgeCode;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.CLEAR_SCREEN;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.GET_ACTUATOR_POSITION;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.GET_ACTUATOR_STATE;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_CUSTOM_ASPIRATE;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_CUSTOM_CONNECTED_MODE;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_CUSTOM_CONNECTED_MODE_INT;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_CUSTOM_DISPENSE;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_CUSTOM_MIX;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_CUSTOM_PURGE;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_MDE_ASPIRATE_REP;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_MDE_CANCEL;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_MDE_DISCARD;
import static velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation.NusOperationCode.SEND_MDE_DISPENSE_REP;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.ACT_GET_POS;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.ACT_GET_STS;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.MDE_ASP_REP;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.MDE_CANCEL;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.MDE_CONNECTION_MODE;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.MDE_CUSTOM_ASP;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.MDE_CUSTOM_DISPENSE;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.MDE_CUSTOM_MIX;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.MDE_CUSTOM_PURGE;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.MDE_DISP_REP;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.MDE_DO_DISCARD;
import static velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol.PipetteCommand.SCR_CLEAR;

public class PipetteMode {

    private static final String TAG = "PipetteMode";
    public Observable<RxBleConnection> mConnectionObservable;
    /**
     * Kept as the caller's string so its number of decimals is preserved. initMultidispenseMode
     * reads that count into mVolumeFormat. Commands send this string unchanged, except the
     * multi-dispense full-volume steps, which use the total built by getMultiDispenseTotVolume.
     */
    private String mVolume;
    /**
     * Number of dispenses in one multi-dispense cycle. mDispensecount counts up to it, and both
     * the total volume and the remaining-count label are derived from it.
     */
    private int mMultiuDispenseNbr;
    private int mAspirateSpeed;
    private int mDispenseSpeed;
    private String mAspirateText;
    private String mDispenseText;
    /**
     * Mix cycle count, sent as a parameter of the mix command. Zero removes the mix step in both
     * modes and also selects the plain purge path in startPipetteMode.
     */
    private int mMix1;
    /**
     * Only echoed back in the final summary messages; no command built in this class carries it.
     */
    private int mMix2;
    /**
     * Set by undoAction and answered with success() when the cancel reply or the undo purge
     * completes.
     */
    private CallbackContext mUndoCallbackContext;
    /**
     * Number of actuator stops during a purge (or an undo) that must be seen before that step
     * counts as finished. At 1, the first stop completes it and the counter starts again from 0.
     */
    private final static int PURGE_AS_COUNT = 1;
    /**
     * Limit for connected-mode requests. setConnectionModeHdl re-sends while the retry count stays
     * below it, so an "off" answer is retried up to four more times after the first request, five
     * requests in all.
     */
    private final static int SET_CONN_MAX_TRY = 5;
    /**
     * Digits after the decimal point in mVolume, for example 2 for "12.50" and 0 for "12". A
     * non-zero value switches getMultiDispenseTotVolume to decimal arithmetic with that scale.
     */
    private int mVolumeFormat;
    protected UUID BLE_PIPETTE_NUS_TX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * True from the moment undoAction queues a cancel or purge until that undo completes. While
     * set, actuator stops and end-of-command events in a mix step finish the undo instead of
     * advancing the cycle.
     */
    private boolean isUndoing = false;
    private String mPipeteStatus = null;
    /**
     * Read only by sendMIXCmd. That method sends nothing while this holds eMixNone, its starting
     * value.
     */
    private mixStatus mActualMixStatus = mixStatus.eMixNone;
    /**
     * Current step of the cycle. The start methods read it to pick the command to send, and the
     * stop handlers move it to the next step once the device reports the current one done.
     */
    private ePipetteStatus mAcutalStatus = ePipetteStatus.eStandBy;
    /**
     * Multi-dispense only: true while the mix phase (aspirate the full total, mix, purge) is still
     * ahead. It is cleared when the mix finishes, after which aspiration switches to the
     * repetitive command.
     */
    private boolean mMixProcess = false;
    /**
     * Marks that the mix-related part of the cycle is over. In pipette mode it is set when the
     * post-mix purge is sent, and the purge stop then leads back to aspirate. In multi-dispense it
     * is set when the repetitive aspirate is sent, and the final purge then ends the cycle.
     */
    private boolean mMixEnd = false;
    /**
     * Callback from the latest start call. Every queued operation and every kept progress message
     * uses it, so a new start call redirects all later reports.
     */
    private CallbackContext mCallbackContext;
    /**
     * Remaining cycles for sendMIXCmd; each dispense sent by that method counts one down. Both
     * init methods reset it to 0.
     */
    private int mMixCount = 0;
    private int mPurgeCount = 0;
    /**
     * Connection state that the connected-mode reply is checked against. Both init methods set it
     * to MDE_CONN_ON.
     */
    private mdeConn mTargetCon = mdeConn.MDE_CONN_ON;
    /**
     * Connected-mode attempts that came back "off"; reset by each init method and compared with
     * SET_CONN_MAX_TRY.
     */
    private int mSetConnectionTry = 0;
    /**
     * The caller's list, stored by reference in the constructor. Every send method appends its
     * operation here, and this class never removes anything from it.
     */
    List<PipetteNusOperation> mOperationList;
    /**
     * Selects which stop handler runs. PIPETTE and MULTIDISPENSE come from the init methods; with
     * any other value the stop and end-of-mix handlers do nothing.
     */
    private Mode mMode = Mode.STANDBY;
    /**
     * Dispenses done in the current multi-dispense cycle. It rises on each repetitive dispense
     * stop and is reset to 0 when the final purge ends.
     */
    private int mDispensecount = 0;
    /**
     * True while the timer from checkActuatorState may still be pending. ActuatorStopHandler
     * disposes the timer only when this is set, and actuatorStatehdl clears it.
     */
    private boolean timerRun;
    /**
     * Set by the send methods that move the actuator and cleared by the next stop outside an undo.
     * The timer queries the actuator state only while this is still set.
     */
    private boolean mWaitForActuatorStop;
    /**
     * One of the fixed JSON texts chosen by setPipetteModeStatus.
     */
    public String mJsonStatus;
    /**
     * Mode, phase and stage reported for the pipette. Each step change updates it. The start,
     * button, command-start and undo paths set the waitingForClick, executing and UNDOING phases.
     */
    public PipetteStatus mPipetteStatusJsonStr;
    private boolean CP;
    private Disposable timerDisposable;

    /**
     * Starts in standby with a fresh status object. A JSONException while setting that status is
     * only printed and does not stop construction.
     */
    public PipetteMode(List<PipetteNusOperation> listOfOperation) {

        setPipetteModeStatus("standby");
        this.mPipetteStatusJsonStr = new PipetteStatus();
        this.mOperationList = listOfOperation;


        try {
            mPipetteStatusJsonStr.setPipetteStatus(Mode.STANDBY, Phase.STANDBY, Stage.STANDBY, "", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


     /**
     * Initiate the Multidispense mode
     * @param volume the volume to use.
     * @param nbr the number of dispense.
     * @param aspirateSpeed the aspirate speed
     * @param dispenseSpeed the dispense speed
     * @param aspirateText the text to display on aspiration
     * @param dispenseText the text to display on dispense
     * @param mix1 the number of mixing aspirate/dispense cycles
     * @param mix2 the second mix setting, reported back in the result

     */
    public void initMultidispenseMode(String volume, int nbr, int aspirateSpeed, int dispenseSpeed, String aspirateText, String dispenseText, int mix1, int mix2) {
        this.mVolume = volume;
        this.mMultiuDispenseNbr = nbr;
        this.mAspirateSpeed = aspirateSpeed;
        this.mDispenseSpeed = dispenseSpeed;
        this.mAspirateText = aspirateText;
        this.mDispenseText = dispenseText;
        this.mMix1 = mix1;
        this.mMix2 = mix2;
        this.mTargetCon = mdeConn.MDE_CONN_ON;
        this.mSetConnectionTry = 0;
        // Counts decimals by splitting on a literal dot. "12.50" gives ["12","50"] and a format of
        // 2, and ".5" gives ["","5"] and a format of 1. "12." gives only ["12"] because split
        // drops trailing empty strings, so its format is 0.
        String[] arrOfStrTmp = volume.split("\\.");
        if (arrOfStrTmp.length > 1) {
            this.mVolumeFormat = arrOfStrTmp[1].length();
        } else {
            this.mVolumeFormat = 0;
        }
        this.mMixEnd = false;
        // A non-zero mix count places the mix phase before the repetitive aspirate. With 0, the
        // first aspirate is already the repetitive one.
        if(this.mMix1 != 0){
            this.mMixProcess = true;
        }else{
            this.mMixProcess = false;
        }
        this.mMixCount = 0;
        this.mPurgeCount = 0;
        // Starting in eStandBy makes the first start call request connected mode instead of
        // sending a pipetting command.
        this.mAcutalStatus = ePipetteStatus.eStandBy;
        this.mMode = Mode.MULTIDISPENSE;
        this.mDispensecount = 0;
        try {
            mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.STANDBY, Stage.STANDBY, "", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAcutalStatus = ePipetteStatus.eStandBy;
    }


     /**
     * Initiate the pipetting mode
     * @param volume the volume to use.
     * @param aspirateSpeed the aspirate speed
     * @param dispenseSpeed the dispense speed
     * @param aspirateText the text to display on aspiration
     * @param dispenseText the text to display on dispense
     * @param mix1 the number of mixing aspirate/dispense cycles
     * @param mix2 the second mix setting, reported back in the result

     */
    public void initPipetteMode(String volume, int aspirateSpeed, int dispenseSpeed, String aspirateText, String dispenseText, int mix1, int mix2) {

        // Unlike the multi-dispense init, this leaves mMixProcess, mDispensecount and
        // mVolumeFormat as they were; the pipette path never reads them.
        this.mVolume = volume;
        this.mAspirateSpeed = aspirateSpeed;
        this.mDispenseSpeed = dispenseSpeed;
        this.mAspirateText = aspirateText;
        this.mDispenseText = dispenseText;
        this.mMix1 = mix1;
        this.mMix2 = mix2;
        this.mMixCount = 0;
        this.mMixEnd = false;
        this.mPurgeCount = 0;
        this.mTargetCon = mdeConn.MDE_CONN_ON;
        this.mSetConnectionTry = 0;
        this.mMode = Mode.PIPETTE;
        this.mAcutalStatus = ePipetteStatus.eStandBy;

        try {
            this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.STANDBY, Stage.STANDBY, "", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Target value for the connected-mode reply check in setConnectionModeHdl.
     */
    private enum mdeConn {
        MDE_CONN_ON,
        MDE_CONN_OFF
    }

    /**
     * Sub-step for sendMIXCmd: none, aspirate or dispense.
     */
    private enum mixStatus {
        eMixNone,
        eMixAspire,
        eMixDispense
    }

    /**
     * Steps of the pipetting and multi-dispense cycles held in mAcutalStatus. eDiscard occurs only
     * in multi-dispense.
     */
    private enum ePipetteStatus {
        eAspire,
        eDispense,
        ePurge,
        eMix,
        eDiscard,
        eStandBy
    }

    /**
     * Sends an OK result with keep-callback set, so Cordova leaves the JavaScript callback open
     * for the next step's report. A null context drops the message. Steps that finish with nothing
     * to report send an empty string.
     */
    private void keepCallback(CallbackContext callbackContext, String message) {
        PluginResult r = new PluginResult(PluginResult.Status.OK, message);
        r.setKeepCallback(true);
        if (callbackContext != null) {
            callbackContext.sendPluginResult(r);
        }
    }



    /**
     * Picks one of four fixed JSON strings by state name. Any other name, null included, leaves
     * mJsonStatus as it was.
     */
    public void setPipetteModeStatus(String state) {
        if("aspire".equals(state)){
            this.mJsonStatus = "{\"resetEvent\":\"NONE\",\"NLastLostCBFCmd\":\"\",\"PPLStage\":\"06010501\"}";
        }else if("dispense".equals(state)){
            this.mJsonStatus = "{\"resetEvent\":\"NONE\",\"NLastLostCBFCmd\":\"\",\"PPLStage\":\"06020501\"}";
        }else if ("standby".equals(state)){
            this.mJsonStatus = "{\"resetEvent\":\"NONE\",\"NLastLostCBFCmd\":\"\",\"PPLStage\":\"00000000\"}";
        }else if("purge".equals(state)){
            this.mJsonStatus = "{\"resetEvent\":\"NONE\",\"NLastLostCBFCmd\":\"\",\"PPLStage\":\"06050501\"}";
        }
    }



    /**
     * Advances the pipette cycle by one step after the device reports the current one done. It
     * updates the status object and reports the finished step's parameters. The order is aspirate,
     * then mix if mMix1 is non-zero or dispense otherwise, then purge. A mix cycle therefore goes
     * from mix straight to purge with no separate dispense step.
     */
    public void pipetteModeActuatorStopHdl() {
        switch (mAcutalStatus) {
            case eAspire:
                Log.d(TAG, "aspire cmd ok");
                if (mMix1 != 0) {
                    this.mAcutalStatus = ePipetteStatus.eMix;

                    try {
                        this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.waitingForCommand, Stage.MIX, "", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.mAcutalStatus = ePipetteStatus.eDispense;
                    try {
                        this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.waitingForCommand, Stage.DISPENSE, "", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sent after the status object has been changed, so it already names the next
                // stage when JavaScript receives this report.
                keepCallback(mCallbackContext, ("{\"aspirate\": {\"v1\":\"vol=" + mVolume +"\",\"s1\":\"SpA=" + mAspirateSpeed + "\",\"err\":\"Err=182\"}}"));

                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            case eDispense:
                Log.d(TAG, "dispense cmd ok");
                this.mAcutalStatus = ePipetteStatus.ePurge;
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.waitingForCommand, Stage.PURGE, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                keepCallback(mCallbackContext, "{\"dispense\": {\"v1\":\"vol=" + mVolume +"\",\"s1\":\"SpA=" + mDispenseSpeed + "\",\"err\":\"Err=182\"}}");

                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());


                break;

            case ePurge:
                Log.d(TAG, "purge cmd ok");
                // mMixEnd is set only when startPipetteMode sends the purge that follows a mix. A
                // mix cycle therefore goes back to aspirate with an empty message. A plain cycle
                // sends its summary and returns the status object to standby while mAcutalStatus
                // stays at ePurge.
                if (this.mMixEnd) {
                    this.mAcutalStatus = ePipetteStatus.eAspire;
                    keepCallback(mCallbackContext, "");
                } else {
                    keepCallback(mCallbackContext, "{\"dispense\": {\"v1\":\"vol=" + mVolume +"\",\"s1\":\"SpA=" + mAspirateSpeed + "\",\"s2\":\"SpD=" + mDispenseSpeed + "\",\"m1\":\"Mix1=" + mMix1 + "\",\"m2\":\"Mix2=" + mMix2 + "\",\"err\":\"Err=18a\"}}");
                    try {
                        this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.STANDBY, Stage.STANDBY, "", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;
            case eMix:
                Log.d(TAG, "mix cmd  ok");
                this.mAcutalStatus = ePipetteStatus.ePurge;
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.waitingForCommand, Stage.PURGE, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                keepCallback(mCallbackContext, "{\"mix\": {\"v1\":\"vol=" + mVolume +"\",\"s1\":\"SpA=" + mAspirateSpeed + "\",\"err\":\"Err=182\"}}");

                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            // A stop while in standby only logs; the step is unchanged.
            case eStandBy:
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            default:
                break;
        }

    }

    /**
     * Advances the multi-dispense cycle. With mixing, the order is: aspirate the full total, mix,
     * purge, aspirate again with the repetitive command, discard, dispense mMultiuDispenseNbr
     * times, purge. Without mixing, the cycle begins at the repetitive aspirate. mMixProcess and
     * mMixEnd tell the two aspirate passes and the two purge passes apart.
     */
    public void multiDispenseActuatorStopHdl() {
        switch (mAcutalStatus) {
            case eAspire:
                Log.d(TAG, " [multiDispense] aspire cmd ok");
                // The mix is chosen only on the full-total aspirate; the repetitive aspirate
                // always goes on to discard.
                if (mMix1 != 0 && mMixProcess) {
                    this.mAcutalStatus = ePipetteStatus.eMix;
                    try {
                        this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForCommand, Stage.MIX, "", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.mAcutalStatus = ePipetteStatus.eDiscard;
                    try {
                        this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForCommand, Stage.DISCARD, "", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The first, full-volume aspirate is reported. The repetitive aspirate, sent with
                // mMixEnd set and mMixProcess clear, gets an empty message instead.
                if (this.mMixEnd != true  || mMixProcess) {
                    keepCallback(mCallbackContext, "{\"aspirate\": {\"v1\":\"vol="+ mVolume +"\",\"s1\":\"SpA=" + mAspirateSpeed + "\",\"err\":\"Err=182\"}}");
                } else {
                    keepCallback(mCallbackContext, "");
                }
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            case eDispense:
                Log.d(TAG, " [multiDispense] dispense cmd ok");
                // Handles a dispense stop while mMixProcess is still set: the step returns to
                // aspirate and the mix phase ends.
                if (mMixProcess) {
                    this.mAcutalStatus = ePipetteStatus.eAspire;
                    mMixProcess = false;
                    try {
                        this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForCommand, Stage.ASPIRATION, "", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    keepCallback(mCallbackContext, "{\"dispense\": {\"v1\":\"vol=" + mVolume +"\",\"s1\":\"SpA=" + mDispenseSpeed + "\",\"err\":\"Err=182\"}}");

                } else {
                    // Counts each repetitive dispense. With N = 3, the first two stops raise the
                    // count to 1 and 2 and the step stays at dispense. The third stop makes it 3,
                    // which is not below N, so the purge follows.
                    this.mDispensecount++;
                    if (this.mDispensecount < mMultiuDispenseNbr) {
                        this.mAcutalStatus = ePipetteStatus.eDispense;
                        try {
                            this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForCommand, Stage.DISPENSE, "", "");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.mAcutalStatus = ePipetteStatus.ePurge;
                        try {
                            this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForCommand, Stage.PURGE, "", "");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    keepCallback(mCallbackContext, "{\"dispense\": {\"v1\":\"vol="+ mVolume +"\",\"s1\":\"SpA=" + mDispenseSpeed + "\",\"err\":\"Err=182\"}}");

                }
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            case ePurge:
                Log.d(TAG, " [multiDispense] purge cmd ok");

                // mMixEnd clear means this is the purge after the mix, so the cycle returns to
                // aspirate for the repetitive pass. Set means the dispenses are done, so the count
                // resets and the summary with Err=100 is sent. mAcutalStatus then stays at ePurge.
                if (mMixEnd != true) {

                    this.mAcutalStatus = ePipetteStatus.eAspire;
                    keepCallback(mCallbackContext, "");
                    try {
                        this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForCommand, Stage.ASPIRATION, "", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.mDispensecount = 0;
                    keepCallback(mCallbackContext, "{\"dispense\": {\"v1\":\"vol="+ mVolume + "\",\"n1\":\"N=" + this.mMultiuDispenseNbr +"\",\"s1\":\"SpA=" + mAspirateSpeed + "\",\"s2\":\"SpD=" + mDispenseSpeed + "\",\"m1\":\"Mix1=" + mMix1 + "\",\"m2\":\"Mix2=" + mMix2 + "\",\"err\":\"Err=100\"}}");
                    try {
                        this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.STANDBY, Stage.STANDBY, "", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;
            case eMix:
                Log.d(TAG, " [multiDispense] mix cmd  ok");
                // Clearing mMixProcess here makes the next aspirate use the repetitive command
                // with a single dose.
                this.mMixProcess = false;
                this.mAcutalStatus = ePipetteStatus.ePurge;
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForCommand, Stage.PURGE, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                keepCallback(mCallbackContext, "{\"mix\": {\"v1\":\"vol="+ mVolume + "\",\"s1\":\"SpA=" + mAspirateSpeed + "\",\"err\":\"Err=182\"}}");

                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            case eStandBy:
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            case eDiscard:
                Log.d(TAG, " [multiDispense] discard cmd  ok");
                // After the discard, the repetitive dispenses begin, counted from mDispensecount.
                this.mAcutalStatus = ePipetteStatus.eDispense;
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForCommand, Stage.DISPENSE, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                keepCallback(mCallbackContext, "{\"discard\": {\"v1\":\"vol="+ mVolume + "\",\"s1\":\"SpA=" + mAspirateSpeed + "\",\"err\":\"Err=182\"}}");

                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            default:
                break;
        }

    }

    /**
     * Entry point once the actuator has stopped. During an undo it only counts the stop. Once
     * PURGE_AS_COUNT is reached, it answers the undo callback and returns the status object to
     * standby, while mAcutalStatus keeps its value. Otherwise it clears the stop wait, disposes
     * any pending state timer and hands the stop to the handler for mMode. Mix steps are not
     * advanced here; they complete through endOfMIXHdl or endOfConnectedCommand.
     */
    public void ActuatorStopHandler() {
        Log.d(TAG, "the current Operation is done");
        if (isUndoing) {
            mPurgeCount++;
            if (mPurgeCount >= PURGE_AS_COUNT) {
                mUndoCallbackContext.success();
                mPurgeCount = 0;
                isUndoing = false;
                this.mPipetteStatusJsonStr.setPhase(Phase.STANDBY);
                this.mPipetteStatusJsonStr.setStage(Stage.STANDBY);
                this.mPipetteStatusJsonStr.setMode(Mode.STANDBY);
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
            }
        } else {
            this.mWaitForActuatorStop = false;
            // The timer is disposed only when timerRun says checkActuatorState started one that
            // has not yet been answered.
            if (this.timerRun == true) {
                timerDisposable.dispose();
            }
            switch (mMode) {
                case PIPETTE:
                    if (this.mAcutalStatus != ePipetteStatus.eMix) {
                        // Purge stops are counted, and only the PURGE_AS_COUNT-th one advances the
                        // step; the count then starts again. With the constant at 1, every purge
                        // stop advances at once.
                        if (this.mAcutalStatus == ePipetteStatus.ePurge) {
                            this.mPurgeCount++;
                            if (mPurgeCount >= PURGE_AS_COUNT) {
                                pipetteModeActuatorStopHdl();
                                mPurgeCount = 0;

                            }
                        } else {
                            pipetteModeActuatorStopHdl();
                        }
                    }
                    break;

                case MULTIDISPENSE:
                    if (this.mAcutalStatus != ePipetteStatus.eMix) {
                        if (this.mAcutalStatus == ePipetteStatus.ePurge) {
                            this.mPurgeCount++;
                            if (mPurgeCount >= PURGE_AS_COUNT) {
                                multiDispenseActuatorStopHdl();
                                mPurgeCount = 0;

                            }
                        } else {
                            multiDispenseActuatorStopHdl();
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }




    /**
     * start the multidispense mode
     *
     * @param callbackContext used to report the progress of the operations.
     */
    public void startMultidispenseMode(CallbackContext callbackContext) {
        // Each start call replaces the stored callback, and the operations queued below carry the
        // new one.
        mCallbackContext = callbackContext;
        System.out.println(" [multiDispense] start the multiDispense mode");
        String tmpValue;
        switch (mAcutalStatus) {
            case eMix:
                Log.d(TAG, "execute MIX CMD , " + mMix1);
                // The mix runs on the full multi-dispense total, not on a single dose.
                sendMixCmd(getMultiDispenseTotVolume(), "false", "click to mix");

                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForClick, Stage.MIX, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;
            case eDiscard:
                Log.d(TAG, "execute DISCARD CMD ");
                sendDiscard("false");
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForClick, Stage.DISCARD, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;
            case ePurge:
                Log.d(TAG, "[multiDispense] execute purge CMD");
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForClick, Stage.PURGE, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendPurgeCmd("false", PurgeCode.purge_auto);
                break;
            case eDispense:
                Log.d(TAG, "[multiDispense] execute dispense CMD");
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForClick, Stage.DISPENSE, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Uses the full total while the mix phase is still pending. Otherwise it sends one
                // repetitive dose, and the remaining count is derived from mDispensecount.
                if (this.mMixProcess) {
                    tmpValue = getMultiDispenseTotVolume();
                    sendDispenseCmd(tmpValue, "true");
                } else {
                    sendDispenseRepCmd("false");
                }
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;
            case eAspire:
                Log.d(TAG, "[multiDispense] execute aspirate CMD");
                // The first aspirate of a mix cycle draws the whole total. The later repetitive
                // aspirate sets mMixEnd, so the purge after the dispenses ends the cycle.
                if (mMixProcess) {
                    tmpValue = getMultiDispenseTotVolume();
                    sendAspirateCmd(tmpValue, "false");
                } else {
                    if (this.mMix1 != 0) {
                        sendAspirateRepCmd("false");
                    } else {
                        sendAspirateRepCmd("false");
                    }
                    mMixEnd = true;
                }
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;
            case eStandBy:
                // From standby only connected mode is requested. setConnectionModeHdl then sets
                // the step to aspirate and calls this method again with the stored callback.
                setConnectedModeIntern("on");
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.MULTIDISPENSE, Phase.waitingForClick, Stage.ASPIRATION, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Returns the total volume for all dispenses, formatted with the same number of decimals as
     * mVolume. Example: "0.1" with N = 3 gives the double 0.30000000000000004, and the BigDecimal
     * of it rounded half-up to scale 1 gives "0.3". With mVolumeFormat at 0, "20" and N = 3 give
     * "60". Integer.parseInt throws NumberFormatException when mVolume is not a plain integer, and
     * the int product can overflow for very large values.
     */
    private String getMultiDispenseTotVolume(){
        String s;
        if (mVolumeFormat != 0) {
            Double volume = Double.parseDouble(mVolume);
            Double aspirVol = volume * mMultiuDispenseNbr;
            BigDecimal decimal= new BigDecimal(aspirVol);
            Log.d(TAG, "volule value  : " + decimal.setScale(mVolumeFormat, RoundingMode.HALF_UP).toString());
            s = decimal.setScale(mVolumeFormat, RoundingMode.HALF_UP).toString();

        } else {
            int volume = Integer.parseInt(mVolume);
            int aspirVol = volume * mMultiuDispenseNbr;
            s = String.valueOf(aspirVol);
        }
        return s;
    }



    /**
     * start the pipette mode
     *
     * @param callbackContext used to report the progress of the operations.
     */
    @SuppressLint("CheckResult")
    public void startPipetteMode(CallbackContext callbackContext) {

        mCallbackContext = callbackContext;
        System.out.println("start the pipette mode");

        switch (mAcutalStatus) {

            // The status object is not changed here. On the first pass it still holds the
            // waitingForClick/ASPIRATION set by the standby start.
            case eAspire:
                Log.d(TAG, "execute aspirate CMD");
                sendAspirateCmd(mVolume, "false");
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            case ePurge:
                Log.d(TAG, "execute purge CMD");
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.waitingForClick, Stage.PURGE, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // In a mix cycle the purge is sent only once, with waitForClick "false", and
                // mMixEnd marks it so that its stop returns to aspirate. A later start in this
                // step sends nothing while mMix1 is non-zero. Without mixing, each start in this
                // step sends the purge with waitForClick "true".
                if (this.mMixEnd != true  && mMix1 != 0) {
                    mMixEnd = true;
                    sendPurgeCmd("false", PurgeCode.purge_auto);
                }
                if(mMix1 == 0){
                    sendPurgeCmd("true", PurgeCode.purge_auto);
                }

                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;
            case eDispense:
                Log.d(TAG, "execute dispense CMD");
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.waitingForClick, Stage.DISPENSE, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendDispenseCmd(mVolume, "false");
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            case eMix:
                Log.d(TAG, "execute MIX CMD , " + mMix1);
                sendMixCmd(this.mVolume, "false", "click to mix");
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.waitingForClick, Stage.MIX, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                break;

            case eStandBy:

                // Same standby handshake as in multi-dispense: the reply handler moves the step to
                // aspirate and re-enters this method.
                setConnectedModeIntern("on");
                try {
                    this.mPipetteStatusJsonStr.setPipetteStatus(Mode.PIPETTE, Phase.waitingForClick, Stage.ASPIRATION, "", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Queues the repetitive aspirate. It passes the single dose and the dispense count rather than
     * a total. Like the other actuator commands, it sets mWaitForActuatorStop. If the encoding
     * step throws, the operation is dropped after the trace is printed; UTF-8 is a charset every
     * Java platform must support.
     */
    private void sendAspirateRepCmd(String waitForClick) {
        CP = true;
        mWaitForActuatorStop = true;
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(Device.NORDIC,
                Action.COMMAND,
                MDE_ASP_REP,
                "REPETITIVE",
                String.valueOf(mVolume),
                String.valueOf(mMultiuDispenseNbr),
                String.valueOf(mAspirateSpeed),
                mAspirateText,
                waitForClick);

        Log.d(TAG, "CMD = " + CMD);

        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, SEND_MDE_ASPIRATE_REP, CMD.getBytes("UTF-8"), "sendAspirateRepCmd");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }
    }

    /**
     * Queues the discard step with the aspirate speed, the fixed text "Discard" and the click
     * flag.
     */
    private void sendDiscard(String waitForClick) {
        CP = true;
        mWaitForActuatorStop = true;
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(Device.NORDIC,
                Action.COMMAND,
                MDE_DO_DISCARD,
                "REPETITIVE",
                String.valueOf(mAspirateSpeed),
                "Discard",
                waitForClick);

        Log.d(TAG, "CMD = " + CMD);

        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, SEND_MDE_DISCARD, CMD.getBytes("UTF-8"), "sendDiscard");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }
    }

    /**
     * Takes the remaining count and the screen label from mDispensecount. With N = 4 after one
     * dispense, it sends 3 and the label "REPET 3/4".
     */
    private void sendDispenseRepCmd(String waitForClick) {
        CP = true;
        mWaitForActuatorStop = true;
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(Device.NORDIC,
                Action.COMMAND,
                MDE_DISP_REP,
                String.valueOf(mVolume),
                String.valueOf(mMultiuDispenseNbr - mDispensecount),
                String.valueOf(mMultiuDispenseNbr),
                String.valueOf(mDispenseSpeed),
                "REPET " + (mMultiuDispenseNbr - mDispensecount) + "/" + mMultiuDispenseNbr,
                waitForClick);

        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, SEND_MDE_DISPENSE_REP, CMD.getBytes("UTF-8"), "sendDispenseRepCmd");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }

    }


    /**
     * Sends the given volume with the aspirate speed. mAspirateText fills both text parameters of
     * the packet.
     */
    private void sendAspirateCmd(String volule, String waitForClick) {

        CP = true;
        mWaitForActuatorStop = true;
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(Device.NORDIC,
                Action.COMMAND,
                MDE_CUSTOM_ASP,
                String.valueOf(volule),
                String.valueOf(mAspirateSpeed),
                mAspirateText,
                mAspirateText,
                waitForClick);

        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, SEND_CUSTOM_ASPIRATE, CMD.getBytes("UTF-8"), "aspirate");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }
    }

    /**
     * The screen text follows the click flag: exactly "false" gives "click to purge", and any
     * other value gives "purge". A null flag throws NullPointerException. The numeric value of the
     * purge code is sent first, followed by the aspirate speed.
     */
    private void sendPurgeCmd(String waitForClick, PurgeCode code) {
        mWaitForActuatorStop = true;
        CP = true;
        String purgeStr;
        if(waitForClick.equals("false")){
            purgeStr = "click to purge";
        }else{
            purgeStr ="purge";
        }
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(Device.NORDIC,
                Action.COMMAND,
                MDE_CUSTOM_PURGE,
                String.valueOf(code.getPurgeCode()),
                String.valueOf(mAspirateSpeed),
                purgeStr,
                waitForClick);

        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, SEND_CUSTOM_PURGE, CMD.getBytes("UTF-8"), "purge");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }
    }

    /**
     * Sends the given volume with the dispense speed. mDispenseText fills both text parameters, as
     * in sendAspirateCmd.
     */
    private void sendDispenseCmd(String Volume, String waitForClick) {

        mWaitForActuatorStop = true;
        CP = true;
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(Device.NORDIC,
                Action.COMMAND,
                MDE_CUSTOM_DISPENSE,
                String.valueOf(Volume),
                String.valueOf(mDispenseSpeed),
                mDispenseText,
                mDispenseText,
                waitForClick);

        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, SEND_CUSTOM_DISPENSE, CMD.getBytes("UTF-8"), "dispense");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }
    }

    /**
     * Sends the volume, both speeds and mMix1 as the cycle count. Unlike the other actuator
     * commands, it leaves mWaitForActuatorStop unchanged; a mix finishes through endOfMIXHdl or
     * endOfConnectedCommand.
     */
    private void sendMixCmd(String volule, String waitForClick, String mixMsg) {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(Device.NORDIC, Action.COMMAND, MDE_CUSTOM_MIX, String.valueOf(volule),
                String.valueOf(mAspirateSpeed), String.valueOf(mDispenseSpeed), String.valueOf(mMix1), mixMsg, waitForClick);
        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, SEND_CUSTOM_MIX, CMD.getBytes("UTF-8"), "mix");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }

    }

    /**
     * Queues a cancel with no parameters. cancelOpHdl finishes an undo started with this command
     * while the step is still eAspire.
     */
    private void cancelOperation() {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithoutParams(Device.NORDIC, Action.COMMAND, MDE_CANCEL);
        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, SEND_MDE_CANCEL, CMD.getBytes("UTF-8"), "cancelOperation");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }
    }

    /**
     * Queues a screen clear with no parameters and sets the stop wait.
     */
    private void sendClearScreenCmd() {
        mWaitForActuatorStop = true;
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithoutParams(Device.NORDIC, Action.COMMAND, SCR_CLEAR);
        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, CLEAR_SCREEN, CMD.getBytes("UTF-8"), "sendClearScreenCmd");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }
    }

    /**
     * Sends one half of a mix cycle selected by mActualMixStatus, with waitForClick "true". Only
     * the dispense branch changes state: it counts mMixCount down and returns to eMixNone when the
     * count reaches 0. The aspirate branch leaves the sub-step as it is.
     */
    private void sendMIXCmd() {


        switch (mActualMixStatus) {
            case eMixAspire:
                Log.d(TAG, "MIX , aspirate");
                sendAspirateCmd(this.mVolume, "true");
                break;
            case eMixDispense:
                Log.d(TAG, "MIX , dispense");
                sendDispenseCmd(mVolume, "true");
                mMixCount--;
                if (mMixCount == 0) {
                    this.mActualMixStatus = mixStatus.eMixNone;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Public form of the connected-mode request for any state string. It differs from
     * setConnectedModeIntern only in the operation code and label given to the queued operation.
     */
    public void switchConnectedMode(String state) {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(Device.NORDIC, Action.COMMAND, MDE_CONNECTION_MODE, state);
        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = null;
        try {
            operation = new PipetteNusOperation(mCallbackContext, SEND_CUSTOM_CONNECTED_MODE, CMD.getBytes("UTF-8"), "setConnectedMode");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (operation != null) {
            mOperationList.add(operation);
        }

    }

    /**
     * Queues an actuator-state query; the checkActuatorState timer calls this while a stop is
     * still awaited.
     */
    private void getActuatorState() {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithoutParams(Device.NORDIC, Action.COMMAND, ACT_GET_STS);
        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = new PipetteNusOperation(mCallbackContext, GET_ACTUATOR_STATE, CMD.getBytes(StandardCharsets.UTF_8), "getActuatorState");
        if (operation != null) {

            mOperationList.add(operation);
        }
    }


    /**
     * Queues an actuator-position query with no parameters.
     */
    private void getActuatorPosition() {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithoutParams(Device.NORDIC, Action.COMMAND, ACT_GET_POS);
        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = new PipetteNusOperation(mCallbackContext, GET_ACTUATOR_POSITION, CMD.getBytes(StandardCharsets.UTF_8), "getActuatorPosition");
        if (operation != null) {
            mOperationList.add(operation);
        }
    }


    /**
     * Only the exact text "Stopped" counts as a stop, and a null state throws
     * NullPointerException. timerRun is cleared for every state, so a later stop does not dispose
     * a timer that has already fired.
     */
    public void actuatorStatehdl(String state) {
        Log.d(TAG, "actuator state :   " + state);
        if (state.equals("Stopped")) {
            // During a purge the stop handler is called twice. With PURGE_AS_COUNT at 1, the first
            // call already completes the purge, so the second call runs the mode handler again on
            // whatever step the first call moved to.
            if(mAcutalStatus == ePipetteStatus.ePurge){
                ActuatorStopHandler();
                ActuatorStopHandler();
            }else{
                ActuatorStopHandler();
            }
        }
        this.timerRun = false;
    }

    /**
     * Acknowledgement of an aspirate or dispense; it only logs, and the step advances on the
     * actuator stop instead.
     */
    public void aspirateDispensHdl() {
        Log.d(TAG, "ASPIRATE/DISPENSE ACK OK ");
    }

    /**
     * Completes a mix step through the handler for the current mode. Outside eMix it only logs, so
     * it cannot advance any other step.
     */
    public void endOfMIXHdl() {
        Log.d(TAG, "END  OF MIX");

        if (this.mAcutalStatus == ePipetteStatus.eMix) {
            switch (this.mMode) {
                case PIPETTE:
                    pipetteModeActuatorStopHdl();
                    break;
                case MULTIDISPENSE:
                    multiDispenseActuatorStopHdl();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Moves a waitingForClick phase to executing when the device reports that the command started.
     * Other phases and mAcutalStatus are left as they are.
     */
    public void StartConnectedCommand() {
        Log.d(TAG, "Start of Connected Command : " +  mAcutalStatus);
        if(mPipetteStatusJsonStr.StatusGePhase() == Phase.waitingForClick){
            this.mPipetteStatusJsonStr.setPhase(Phase.executing);
            Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
        }

    }
    /**
     * Same phase change as StartConnectedCommand, triggered by the pipette's command button.
     */
    public void cmdButtonPressedHdl() {
        Log.d(TAG, " pipette button CMD pressed ");
        if (this.mPipetteStatusJsonStr.StatusGePhase() == Phase.waitingForClick) {
            this.mPipetteStatusJsonStr.setPhase(Phase.executing);
        }
    }


    /**
     * During a mix step, this either finishes an undo (a mix is undone with a Dispense_all purge)
     * or completes the mix. Every other step goes through ActuatorStopHandler, as if the actuator
     * had stopped.
     */
    public void endOfConnectedCommand() {
        Log.d(TAG, "END OF CMD");
        if (mAcutalStatus == ePipetteStatus.eMix) {

            if (isUndoing) {
                mPurgeCount++;
                if (mPurgeCount >= PURGE_AS_COUNT) {
                    mUndoCallbackContext.success();
                    mPurgeCount = 0;
                    isUndoing = false;
                    this.mPipetteStatusJsonStr.setPhase(Phase.STANDBY);
                    this.mPipetteStatusJsonStr.setStage(Stage.STANDBY);
                    this.mPipetteStatusJsonStr.setMode(Mode.STANDBY);
                    Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                }
            } else {
                switch (mMode) {
                    case PIPETTE:
                        pipetteModeActuatorStopHdl();
                        break;
                    case MULTIDISPENSE:
                        multiDispenseActuatorStopHdl();
                        break;
                    default:
                        break;
                }
            }

        }else{
            ActuatorStopHandler();
        }

    }

    /**
     * One-shot watchdog. After timeoutValue milliseconds, on RxJava's default computation
     * scheduler for timer, it queues an actuator-state query if no stop has arrived yet. timerRun
     * lets ActuatorStopHandler dispose it early.
     */
    private void checkActuatorState(int timeoutValue) {
        this.timerRun = true;
        Observable<Long> timeout = Observable.timer(timeoutValue, TimeUnit.MILLISECONDS);
        timerDisposable = timeout.subscribe(v -> {
            if (mWaitForActuatorStop) {
                getActuatorState();
            }
        });
    }



    /**
     * Only acts while the target is MDE_CONN_ON. An answer containing "on" or "ON" sets the step
     * to aspirate and re-enters the start method for mMode with the stored callback. An "off"
     * answer is re-sent until mSetConnectionTry reaches SET_CONN_MAX_TRY. An answer with neither
     * text is ignored.
     */
    public void setConnectionModeHdl(String result) {
        Log.d(TAG, "connection result : " + result);
        if (mTargetCon == mdeConn.MDE_CONN_ON) {
            if (result.contains("on") || result.contains("ON")) {
                this.mAcutalStatus = ePipetteStatus.eAspire;
                if (this.mMode == Mode.PIPETTE) {
                    startPipetteMode(mCallbackContext);
                } else if (this.mMode == Mode.MULTIDISPENSE) {
                    startMultidispenseMode(mCallbackContext);
                }
            } else if (result.contains("off") || result.contains("OFF")) {
                this.mSetConnectionTry++;
                if (this.mSetConnectionTry < SET_CONN_MAX_TRY) {
                    setConnectedModeIntern("on");
                }
            }
        }
    }


    /**
     * Finishes an aspirate undo once the cancel reply contains "OK". The status object returns to
     * standby and the undo callback succeeds. mAcutalStatus stays at eAspire, so the next start
     * call sends the aspirate again.
     */
    public void cancelOpHdl(String rsp) {

        if (rsp.contains("OK")) {
            if (this.mAcutalStatus == ePipetteStatus.eAspire) {
                this.mPipetteStatusJsonStr.setPhase(Phase.STANDBY);
                this.mPipetteStatusJsonStr.setStage(Stage.STANDBY);
                this.mPipetteStatusJsonStr.setMode(Mode.STANDBY);
                Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                isUndoing = false;
                mUndoCallbackContext.success();
            }
        }
    }

    /**
     * An undo is accepted only while the current step waits for its click; otherwise nothing is
     * sent and isUndoing stays clear. An aspirate is cancelled outright. A dispense or mix is
     * undone with a Dispense_all purge, which completes on the next actuator stop or
     * end-of-command event. args is not read.
     */
    public void undoAction(CordovaArgs args, CallbackContext callbackContext) {

        mUndoCallbackContext = callbackContext;

        switch (mAcutalStatus) {
            case eAspire:
                if(this.mPipetteStatusJsonStr.StatusGePhase() == Phase.waitingForClick){
                    this.mPipetteStatusJsonStr.setPhase(Phase.UNDOING);
                    Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                    isUndoing = true;
                    cancelOperation();
                }
                break;
            case eDispense:
                if(this.mPipetteStatusJsonStr.StatusGePhase() == Phase.waitingForClick){
                    this.mPipetteStatusJsonStr.setPhase(Phase.UNDOING);
                    Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                    isUndoing = true;
                    sendPurgeCmd("false", PurgeCode.Dispense_all);
                }
                break;
            case eMix:
                if (this.mPipetteStatusJsonStr.StatusGePhase() == Phase.waitingForClick) {
                    this.mPipetteStatusJsonStr.setPhase(Phase.UNDOING);
                    Log.d(TAG, "actual status : " + mPipetteStatusJsonStr.statusToString());
                    isUndoing = true;
                    sendPurgeCmd("false", PurgeCode.Dispense_all);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Connected-mode request used by both start methods when leaving standby. setConnectionModeHdl
     * re-sends it with "on" while the answer reports off and retries remain.
     */
    public void setConnectedModeIntern(String mode){
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(Device.NORDIC, Action.COMMAND, MDE_CONNECTION_MODE, mode);
        Log.d(TAG, "CMD = " + CMD);
        PipetteNusOperation operation = new PipetteNusOperation(mCallbackContext, SEND_CUSTOM_CONNECTED_MODE_INT, CMD.getBytes(StandardCharsets.UTF_8), "setConnectedModeInt");
        if (operation != null) {
            mOperationList.add(operation);
        }

    }


}
