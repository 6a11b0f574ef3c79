/*
 * Drives a pipette through a pipetting run or a multi-dispense run over a BLE connection and
 * reports each step to a Cordova callback as a JSON status string. A start method checks the
 * Cordova arguments, stores the run parameters and sends a connected-mode request. When the "on"
 * reply reaches connectedModeHdl, it picks the first stage, and the send method for the current
 * mode builds a UnifiedProtocol packet and writes it in chunks, with a 4-second resend timer. The
 * public ACK, start, end and cancel handlers take response strings and check them against
 * mCurrentCommand. The end handler then advances mCurrentCommand along a fixed stage sequence
 * until STANDBY. Undo is a separate path: it sends cancel or purge, marks isUndoing, and reports
 * its result on a second callback.
 */
package velnotia.api.comm.mobile.plugin.pipettePM2;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.JsonObject;
import com.polidea.rxandroidble2.RxBleConnection;

import velnotia.api.comm.mobile.plugin.helper.HelperClass;
import velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation;
import velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

/**
 * Holds the state of one run at a time in its fields. Each start call overwrites the parameters
 * and resets the counters, so one instance can be reused for later runs.
 */
public class PipettingMode {

    private static final String TAG = "PipettingMode";

    /**
     * Status snapshot sent to the JavaScript side. The stage reported here can differ from
     * mCurrentCommand: ASPIRATE_MIX is reported as ASPIRATION and PURGE_MIX as PURGE.
     */
    class PipetteCmdState{
        private eStage mStage;
        private ePhase mPhase;
        private eMode mMode;

        public PipetteCmdState(){
        }

        public void setStage(eStage  command){
            mStage = command;
        }

        public void setPhase(ePhase  status){
            mPhase = status;
        }

        public ePhase getPhase() {
            return mPhase;
        }

        public eStage getStage() {
            return mStage;
        }

        public void setMode(eMode  mode){
            mMode = mode;
        }
        /**
         * Builds JSON such as {"stage":"Aspiration","phase":"WaitingForACK","mode":"PIPET"}. All
         * three fields must be set before this is called, which the outer constructor does.
         */
        public String toStr(){
            JsonObject status = new JsonObject();
            status.addProperty("stage", mStage.getPipetteStage());
            status.addProperty("phase", mPhase.getPipettePhase());
            status.addProperty("mode", mMode.getPipetteMode());
            return status.toString();
        }
    }

    /**
     * Phase of the current stage. A send sets WaitingForACK, an OK ACK sets WaitingForStart, a
     * start notice sets Executing, and an end notice sets Done. Undoing is set when an undo
     * command is acknowledged, and STANDBY applies when no run is active.
     */
    public enum ePhase {
        WaitingForACK("WaitingForACK"),
        WaitingForStart("WaitingForStart"),
        Executing("Executing"),
        Undoing("Undoing"),
        Done("Done"),
        STANDBY("Standby");

        private String mPhase;
        ePhase(String phase)  {
            this.mPhase = phase;
        }

        public String getPipettePhase() {
            return this.mPhase;
        }

    }
    /**
     * Stages of a run. The _MIX variants send the same packets as their plain forms but lead to a
     * different next stage in the update methods.
     */
    public enum eStage {
        STANDBY("Standby"),
        ASPIRATION("Aspiration"),
        DISPENSE("Dispense"),
        MIX("Mix"),
        DISCARD("Discard"),
        PURGE("Purge"),
        UNKNOWN("Unknown"),
        PURGE_MIX("PURGE_MIX"),
        ASPIRATE_MIX("ASPIRATE_MIX");


        private String mStage;
        eStage(String stage)  {
            this.mStage = stage;
        }

        public String getPipetteStage() {
            return this.mStage;
        }
    }

    public enum eMode {
        PIPET("PIPET"),
        MULTIDISPENSE("MULTIDISPENSE"),
        UNKNOWN("UNKNOWN");

        private String mMode;
        eMode(String mode)  {
            this.mMode = mode;
        }

        public String getPipetteMode() {
            return this.mMode;
        }
    }

    /**
     * Run callback, replaced by every start call and kept open through keepCallback so it can
     * receive many status strings; it also receives the run's errors.
     */
    public CallbackContext mCallbackContext;
    /**
     * Callback of the latest undo request. It receives "purge" or "cancel" on success, or an
     * error.
     */
    public CallbackContext mUndoCallbackContext;
    /**
     * Subscription of the resend timer armed by the latest send; response handlers dispose it once
     * a reply arrives.
     */
    Disposable mDisposable;
    /**
     * Connection source; each chunk write subscribes to it again.
     */
    private Observable<RxBleConnection> mConnectionObservable;
    /**
     * Each chunk-write subscription is added here so it can be disposed together with the others
     * in this composite.
     */
    private CompositeDisposable mCompositeDisposable;
    private List<PipetteNusOperation> mOperationList;
    /**
     * Current status snapshot. Its phase also decides what undoCommand and the handlers may do.
     */
    private PipetteCmdState mCommandStatus;
    /**
     * Byte chunks of the command being sent; mNusOperationComandChunksIdx points at the next chunk
     * to write.
     */
    List<byte[]> mNusOperationComandChunks;
    /**
     * Dispenses finished in the current multi-dispense run; reset to 0 by initMultidispenseMode.
     */
    private int mAliquotCount= 0;

    // values from cmd string
    private String  mVolume;
    /**
     * Number of aliquots requested for a multi-dispense run.
     */
    private int     nbrAliquots;
    private int     mAspirateSpeed;
    private int     mDispenseSpeed;
    private ePhase currentPhase;
    private String  mAspirateText;
    private String  mDispenseText;
    /**
     * Per-aliquot volume string, exactly as given; mVolume holds the same string in multi-dispense
     * mode.
     */
    private String  mVolumeOneAliquot;
    /**
     * Number of digits after the decimal point in the volume string, e.g. "12.50" gives 2. A value
     * of 0 makes getMultiDispenseTotVolume use integer arithmetic.
     */
    private int     mVolumeFormat;

    /**
     * Picks PIPET or MULTIDISPENSE dispatch in the handlers. While it is UNKNOWN, those dispatches
     * send nothing.
     */
    private eMode           mCurrentMode            = eMode.UNKNOWN;
    private int             mNusOperationComandChunksIdx;
    /**
     * Full bytes of the last command, kept for the resend log line.
     */
    private byte[]          mCurrentCmdBytes;
    /**
     * Characteristic that every chunk is written to.
     */
    protected UUID          BLE_PIPETTE_NUS_TX_UUID          = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Stage whose command was last sent. Incoming responses are matched against it in
     * checkCurrentCmd, and undoCommand switches on it.
     */
    private eStage          mCurrentCommand                 = eStage.STANDBY;
    /**
     * Set true by the first "on" reply of a run, so a repeated "on" does not restart the sequence.
     * Cleared by a new connection request, by the end of a run and by a completed undo.
     */
    private boolean         mConnected;
    private int             mMix1;
    private int             mMix2;
    /**
     * connectedModeHdl retries while the "off" count is below 5, so one initial request plus up to
     * 4 retries are sent, and the 5th "off" reports an error.
     */
    private static final int     SET_CONN_MAX_TRY                = 5;
    /**
     * The timer resends at 4, 8 and 12 seconds; after the third resend the count reaches 3, so
     * "ACK_not_received" is reported right after that resend and no fourth resend follows.
     */
    private static final int     CMD_RESEND_MAX_TRY              = 3;
    private int             mMdeConnectionTry               = 0;
    /**
     * Sends the next ACK into the undo branch of currentCommandACKHdl, where the response is not
     * matched against mCurrentCommand.
     */
    private boolean         isUndoing                       = false;
    /**
     * Count of non-OK ACKs. Only the init methods reset it, so failures add up across all stages
     * of one run.
     */
    private int             count                           = 0;
    /**
     * Cleared by every send and set by any response handler; the resend timer reads it on each
     * tick.
     */
    private boolean         isAckReceived                   = false;
    private int             resendCmdCount                  = 0;
    /**
     * While true, the resend timer keeps ticking. Once it is false, takeWhile ends the timer at
     * its next tick.
     */
    private boolean         mStopInterval                   = true;

    Observable<Long> interval;

    /**
     * Only stores its arguments and sets a STANDBY/STANDBY/UNKNOWN status so toStr works before
     * any run; nothing is sent to the pipette.
     */
    public PipettingMode(Observable<RxBleConnection> connectionObservable, List<PipetteNusOperation> operationList, CompositeDisposable compositeDisposable) {

        mConnectionObservable = connectionObservable;
        mOperationList = operationList;
        mCommandStatus = new PipetteCmdState();
        mCommandStatus.setStage(eStage.STANDBY);
        mCommandStatus.setPhase(ePhase.STANDBY);
        mCommandStatus.setMode(eMode.UNKNOWN);
        mCompositeDisposable = compositeDisposable;
        mConnected = false;
        isUndoing = false;
        count = 0;
        isAckReceived = false;
        interval = null;
    }

    /**
     * True from the first "on" reply until the run ends, an undo completes, or a new connection
     * request is sent.
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Reads argument indexes 1 to 7: volume, aspirate speed, dispense speed, aspirate text,
     * dispense text, mix1 and mix2; index 0 is not read here. The callback is stored even when
     * validation fails.
     */
    public void startPIPETMode(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG,"startPIPETMode...." +args.toString().length());
        mCallbackContext = callbackContext;

        // isNull covers both absent and JSON-null entries. Wrongly typed entries still reach the
        // opt calls, which fall back to "" or 0, so the emptiness check below catches some of
        // them.
        if(args.isNull(1) ||
                args.isNull(2) ||
                args.isNull(3) ||
                args.isNull(4) ||
                args.isNull(5) ||
                args.isNull(6) ||
                args.isNull(7) ){
            callbackContext.error("argument missing");
        }
        else
        {

            String volume           = args.optString(1);
            int aspirateSpeed       = args.optInt(2);
            int dispenseSpeed       = args.optInt(3);
            String aspirateText     = args.optString(4);
            String dispenseText     = args.optString(5);
            int mix1                = args.optInt(6);
            int mix2                = args.optInt(7);



            // The speeds must be nonzero, but mix1 and mix2 may be 0. A zero mix1 later skips the
            // mix stage in connectedModeHdl.
            if((volume.length() == 0) ||
                    (aspirateSpeed == 0) ||
                    (dispenseSpeed == 0) ||
                    (aspirateText.length() == 0) ||
                    (dispenseText.length() == 0)){
                callbackContext.error("argument missing");
            } else {

                Log.d(TAG,"volume = " +volume);
                Log.d(TAG,"aspirateSpeed = " +aspirateSpeed);
                Log.d(TAG,"dispenseSpeed = " +dispenseSpeed);
                Log.d(TAG,"aspirateText = " +aspirateText);
                Log.d(TAG,"dispenseText = " +dispenseText);
                Log.d(TAG,"mix1 = " +mix1);
                Log.d(TAG,"mix2 = " +mix2);

                initPipetteMode(volume, aspirateSpeed, dispenseSpeed, aspirateText, dispenseText, mix1, mix2);
            }
        }
    }

    /**
     * Same as startPIPETMode with the aliquot count inserted at index 2, which shifts the other
     * arguments up to index 8. Only the volume, the speeds and the texts are checked beyond null.
     */
    public void startMultiDispenseMode(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG,"startMultiDispenseMode....");
        mCallbackContext = callbackContext;

        if(args.isNull(1) ||
                args.isNull(2) ||
                args.isNull(3) ||
                args.isNull(4) ||
                args.isNull(5) ||
                args.isNull(6) ||
                args.isNull(7) ||
                args.isNull(8)){
            callbackContext.error("argument missing");
        }
        else
        {
            String volume           = args.optString(1);
            int aliquot             = args.optInt(2);
            int aspirateSpeed       = args.optInt(3);
            int dispenseSpeed       = args.optInt(4);
            String aspirateText     = args.optString(5);
            String dispenseText     = args.optString(6);
            int mix1                = args.optInt(7);
            int mix2                = args.optInt(8);

            if((volume.length() == 0) ||
               (aspirateSpeed == 0) ||
               (dispenseSpeed == 0) ||
               (aspirateText.length() == 0) ||
               (dispenseText.length() == 0)){
                callbackContext.error("argument missing");
            } else {

                Log.d(TAG,"volume = " +volume);
                Log.d(TAG,"aliquot = " +aliquot);
                Log.d(TAG,"aspirateSpeed = " +aspirateSpeed);
                Log.d(TAG,"dispenseSpeed = " +dispenseSpeed);
                Log.d(TAG,"aspirateText = " +aspirateText);
                Log.d(TAG,"dispenseText = " +dispenseText);
                Log.d(TAG,"mix1 = " +mix1);
                Log.d(TAG,"mix2 = " +mix2);

                initMultidispenseMode(volume, aliquot, aspirateSpeed, dispenseSpeed, aspirateText, dispenseText, mix1, mix2);
            }
        }
    }

    /**
     * Resets the undo and failure state, stores the parameters, derives the decimal format and
     * requests connected mode. The first stage is only sent once connectedModeHdl receives "on".
     */
    public void initMultidispenseMode(String volume, int nbr, int aspirateSpeed, int dispenseSpeed, String aspirateText, String dispenseText, int mix1, int mix2){

        isUndoing = false;
        count = 0;
        mVolume = volume;
        nbrAliquots = nbr;
        mAspirateSpeed = aspirateSpeed;
        mDispenseSpeed = dispenseSpeed;
        mAspirateText = aspirateText;
        mDispenseText = dispenseText;
        mMix1 = mix1;
        mMix2 = mix2;
        mCommandStatus.setMode(eMode.MULTIDISPENSE);

        // The dot is escaped because split takes a regex. "2.50" splits into "2" and "50", giving
        // format 2; "25" gives one part and format 0.
        String[] arrOfStrTmp = volume.split("\\.");
        if((arrOfStrTmp.length > 1)){
            mVolumeFormat = arrOfStrTmp[1].length();
        } else {
            mVolumeFormat = 0;
        }
        mVolumeOneAliquot = volume;

        mMdeConnectionTry = 0;
        mAliquotCount = 0;
        mCurrentMode = eMode.MULTIDISPENSE;

        // setCstmConnectedMode clears mConnected first, so the coming "on" reply starts the stage
        // sequence.
        setCstmConnectedMode("on");
    }

    /**
     * Pipetting-mode counterpart of initMultidispenseMode. It leaves mAliquotCount and
     * mVolumeFormat untouched because the pipetting path never reads them.
     */
    public void initPipetteMode(String volume, int aspirateSpeed, int dispenseSpeed, String aspirateText, String dispenseText, int mix1, int mix2){

        mVolume = volume;
        mAspirateSpeed = aspirateSpeed;
        mDispenseSpeed = dispenseSpeed;
        mAspirateText = aspirateText;
        mDispenseText = dispenseText;
        mMix1 = mix1;
        mMix2 = mix2;
        mMdeConnectionTry = 0;
        mCommandStatus.setMode(eMode.PIPET);
        mCurrentMode = eMode.PIPET;

        setCstmConnectedMode("on");
        isUndoing = false;
        count = 0;
    }

    /**
     * Total volume for the mix and aspirate-mix packets in multi-dispense mode: per-aliquot volume
     * times the aliquot count, kept to the same number of decimals. Example: "25" and 3 give "75";
     * "2.50" and 4 give 10.0 and then "10.00". BigDecimal(double) holds the exact binary value, so
     * "0.1" times 3 is 0.30000000000000004, and HALF_UP at scale 1 turns it into "0.3".
     */
    private String getMultiDispenseTotVolume(){
        String s = "";
        if(mVolumeFormat != 0){
            Double volume = Double.parseDouble(mVolume);
            Double aspirVol = volume*nbrAliquots;
            BigDecimal bd = new BigDecimal(aspirVol);
            Log.d(TAG,"volume value  : "+bd.setScale(mVolumeFormat, RoundingMode.HALF_UP).toString());
            s = bd.setScale(mVolumeFormat, RoundingMode.HALF_UP).toString();
        } else {
            int volume = Integer.parseInt(mVolume);
            int aspirVol = volume*nbrAliquots;
            s = String.valueOf(aspirVol);
        }

        return s;
    }

    /**
     * Undo is refused while a command waits for its ACK or is executing. Otherwise the current
     * stage and phase select a cancel or a purge, and isUndoing routes that command's ACK into the
     * undo branch. Success comes back on mUndoCallbackContext as "purge" from
     * currentCommandEndtHdl or "cancel" from cancelCommandHdl. For a stage whose phase is neither
     * WaitingForStart nor Done, nothing is sent.
     */
    public void undoCommand(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        mUndoCallbackContext = callbackContext;

        if((mCommandStatus.mPhase == ePhase.Executing) || (mCommandStatus.mPhase == ePhase.WaitingForACK)  ){
            mUndoCallbackContext.error("executing/waitingACK");
        } else {
            // The switch uses mCurrentCommand rather than the reported stage, so ASPIRATE_MIX and
            // PURGE_MIX can still be told apart here.
            switch(mCurrentCommand){
                case STANDBY : {
                    mUndoCallbackContext.error("pipette in STBY");
                    break;
                }
                case ASPIRATION :
                case ASPIRATE_MIX : {
                    // Before the aspiration starts, a cancel is sent; once it is done, a purge is
                    // sent instead, marked as undo.
                    if(mCommandStatus.mPhase == ePhase.WaitingForStart){
                        isUndoing = true;
                        HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                        sendCstmCancel();
                    } else if(mCommandStatus.mPhase == ePhase.Done){
                        isUndoing = true;
                        HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                        sendCstmPurge(String.valueOf(mDispenseSpeed), "false", UnifiedProtocol.PurgeCode.purge_auto, true);
                    }
                    break;
                }
                // The reverse of aspiration: a dispense not yet started is undone with a purge,
                // and a finished one with a cancel.
                case DISPENSE : {

                    if(mCommandStatus.mPhase == ePhase.WaitingForStart){
                        isUndoing = true;
                        HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                        sendCstmPurge(String.valueOf(mDispenseSpeed), "false", UnifiedProtocol.PurgeCode.purge_auto, true);
                    } else if(mCommandStatus.mPhase == ePhase.Done){
                        isUndoing = true;
                        HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                        sendCstmCancel();
                    }
                    break;
                }

                case PURGE :
                case DISCARD :
                case PURGE_MIX : {

                    if(mCommandStatus.mPhase == ePhase.WaitingForStart){
                        isUndoing = true;
                        HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                        sendCstmPurge(String.valueOf(mDispenseSpeed), "false", UnifiedProtocol.PurgeCode.purge_auto, true);
                    } else if(mCommandStatus.mPhase == ePhase.Done){
                        isUndoing = true;
                        HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                        sendCstmCancel();
                    }
                    break;
                }

                // A mix is always cancelled first. cancelCommandHdl then decides from the phase
                // whether a purge must follow.
                case MIX : {
                    isUndoing = true;
                    HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                    sendCstmCancel();
                    break;

                }
            }
        }
    }

    /**
     * Sends the packet for mCurrentCommand in pipetting mode. The phase is set to WaitingForACK
     * before the send, and the status is posted after it. STANDBY sends and posts nothing.
     */
    private void PipetModeSendCommand(){
        switch(mCurrentCommand){
            case STANDBY : {
                mCommandStatus.setStage(eStage.STANDBY);
                mCommandStatus.setPhase(ePhase.STANDBY);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                break;
            }
            case DISPENSE : {
                mCommandStatus.setStage(eStage.DISPENSE);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                sendCstmDispense(mVolume, "false", mDispenseText, mDispenseText, String.valueOf(mDispenseSpeed));
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

            case PURGE : {
                mCommandStatus.setStage(eStage.PURGE);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                // Only this pipetting purge passes "true"; sendCstmPurge turns "true" into the
                // label "purge" and "false" into "click to purge".
                sendCstmPurge(String.valueOf(mDispenseSpeed), "true", UnifiedProtocol.PurgeCode.purge_auto, false);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

            case PURGE_MIX : {
                mCommandStatus.setStage(eStage.PURGE);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                sendCstmPurge(String.valueOf(mDispenseSpeed), "false", UnifiedProtocol.PurgeCode.purge_auto, false);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

            case MIX : {
                mCommandStatus.setStage(eStage.MIX);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                // The mix count argument comes from mMix1, and the pipetting volume is used as
                // given.
                sendCstmMix(mVolume, String.valueOf(mDispenseSpeed), String.valueOf(mAspirateSpeed), String.valueOf(mMix1), "false", "click to mix");
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }


            // Both aspiration variants send the same packet; only the stage chosen after it ends
            // differs, in PipetteUpdateStatus.
            case ASPIRATION :
            case ASPIRATE_MIX : {

                mCommandStatus.setStage(eStage.ASPIRATION);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                sendCstmAspirate(mVolume, "false", mAspirateText, mAspirateText, String.valueOf(mAspirateSpeed));
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }
        }
    }

    /**
     * Runs when an end notice matches mCurrentCommand. It posts Done for the stage, then sets and
     * sends the next one. With mix the order is ASPIRATE_MIX, MIX, DISPENSE, PURGE, STANDBY;
     * without mix it is ASPIRATION, DISPENSE, PURGE, STANDBY.
     */
    private void PipetteUpdateStatus(){
        switch(mCurrentCommand){
            case STANDBY : {
                mCommandStatus.setStage(eStage.STANDBY);
                mCommandStatus.setPhase(ePhase.STANDBY);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }
            case DISPENSE : {

                mCommandStatus.setStage(eStage.DISPENSE);
                mCommandStatus.setPhase(ePhase.Done);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());

                mCurrentCommand = eStage.PURGE;
                PipetModeSendCommand();

                break;
            }
            case PURGE : {
                mCommandStatus.setStage(eStage.PURGE);
                mCommandStatus.setPhase(ePhase.Done);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());

                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                // "OK" is posted between the purge Done status and the STANDBY status and marks
                // the end of the whole run.
                HelperClass.keepCallback(mCallbackContext, "OK");

                mCommandStatus.setStage(eStage.STANDBY);
                mCommandStatus.setPhase(ePhase.STANDBY);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                mCurrentCommand = eStage.STANDBY;
                // Cleared so that the next connected-mode "on" reply starts a new run.
                mConnected = false;

                break;
            }
            case PURGE_MIX : {
                mCommandStatus.setStage(eStage.PURGE);
                mCommandStatus.setPhase(ePhase.Done);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());

                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());

                mCurrentCommand = eStage.ASPIRATION;
                PipetModeSendCommand();

                break;
            }

            case MIX : {
                mCommandStatus.setStage(eStage.MIX);
                mCommandStatus.setPhase(ePhase.Done);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());

                mCurrentCommand = eStage.DISPENSE;
                PipetModeSendCommand();
                break;
            }


            case ASPIRATION : {
                mCommandStatus.setStage(eStage.ASPIRATION);
                mCommandStatus.setPhase(ePhase.Done);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                mCurrentCommand = eStage.DISPENSE;
                PipetModeSendCommand();
                break;
            }

            case ASPIRATE_MIX : {
                mCommandStatus.setStage(eStage.ASPIRATION);
                mCommandStatus.setPhase(ePhase.Done);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                mCurrentCommand = eStage.MIX;
                PipetModeSendCommand();
                break;
            }

        }
    }

    /**
     * Multi-dispense counterpart of PipetModeSendCommand. Plain aspiration and each dispense use
     * the repetitive packets, while ASPIRATE_MIX and MIX send the computed total volume in the
     * custom packets.
     */
    private void MultiDispenseModeSendCommand() {
        switch(mCurrentCommand){
            case STANDBY : {
                mCommandStatus.setStage(eStage.STANDBY);
                mCommandStatus.setPhase(ePhase.STANDBY);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                break;
            }

            case DISCARD : {
                mCommandStatus.setStage(eStage.DISCARD);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                sendCstmDiscard("false");
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

            case DISPENSE : {
                mCommandStatus.setStage(eStage.DISPENSE);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                // Each call rebuilds the packet, so the remaining count it carries follows
                // mAliquotCount.
                sendCstmDispenseRep("false");
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

            case PURGE :
            case PURGE_MIX : {
                mCommandStatus.setStage(eStage.PURGE);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                sendCstmPurge(String.valueOf(mDispenseSpeed), "false", UnifiedProtocol.PurgeCode.purge_auto, false);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

            case MIX : {
                mCommandStatus.setStage(eStage.MIX);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                sendCstmMix(getMultiDispenseTotVolume(), String.valueOf(mDispenseSpeed), String.valueOf(mAspirateSpeed), String.valueOf(mMix1), "false", "click to mix");
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

            case ASPIRATE_MIX : {
                mCommandStatus.setStage(eStage.ASPIRATION);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                sendCstmAspirate(getMultiDispenseTotVolume(), "false", mAspirateText, mAspirateText, String.valueOf(mAspirateSpeed));
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

            case ASPIRATION : {
                mCommandStatus.setStage(eStage.ASPIRATION);
                mCommandStatus.setPhase(ePhase.WaitingForACK);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                // Per-aliquot volume; sendCstmAspirateRep adds the aliquot count and the aspirate
                // speed and text.
                sendCstmAspirateRep("false", mVolume);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

        }
    }

    /**
     * Multi-dispense counterpart of PipetteUpdateStatus. With mix the order is ASPIRATE_MIX, MIX,
     * DISCARD, then DISPENSE once per aliquot, then PURGE and STANDBY; without mix it starts at
     * ASPIRATION and goes on to DISCARD.
     */
    private void MultiDispenseUpdateStatus() {
        switch(mCurrentCommand){
            case STANDBY : {
                mCommandStatus.setStage(eStage.STANDBY);
                mCommandStatus.setPhase(ePhase.STANDBY);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                break;
            }

            case DISPENSE : {

                mCommandStatus.setStage(eStage.DISPENSE);
                mCommandStatus.setPhase(ePhase.Done);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());

                // Example with 3 aliquots: the first two dispense ends give counts 1 and 2, both
                // below 3, so DISPENSE is sent again; the third end gives 3 and moves on to PURGE.
                // With 0 or 1 aliquots, a single dispense is followed by the purge.
                mAliquotCount++;
                if(mAliquotCount < nbrAliquots){
                    mCurrentCommand = eStage.DISPENSE;
                } else {
                    mCurrentCommand = eStage.PURGE;
                }
                MultiDispenseModeSendCommand();
                break;
            }
            case DISCARD : {
                mCommandStatus.setStage(eStage.DISCARD);
                mCommandStatus.setPhase(ePhase.Done);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                mCurrentCommand = eStage.DISPENSE;
                MultiDispenseModeSendCommand();
                break;
            }

            case PURGE : {
                mCommandStatus.setStage(eStage.PURGE);
                mCommandStatus.setPhase(ePhase.Done);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, "OK");

                mCurrentCommand = eStage.STANDBY;
                mCommandStatus.setStage(eStage.STANDBY);
                mCommandStatus.setPhase(ePhase.STANDBY);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                mConnected = false;
                break;
            }
            case PURGE_MIX : {
                mCommandStatus.setStage(eStage.PURGE);
                mCommandStatus.setPhase(ePhase.Done);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());

                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                mCurrentCommand = eStage.ASPIRATION;
                MultiDispenseModeSendCommand();
                break;
            }

            case MIX : {
                mCommandStatus.setStage(eStage.MIX);
                mCommandStatus.setPhase(ePhase.Done);
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                mCurrentCommand = eStage.DISCARD;
                MultiDispenseModeSendCommand();
                break;
            }

            case ASPIRATION : {
                mCommandStatus.setStage(eStage.ASPIRATION);
                mCommandStatus.setPhase(ePhase.Done);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                mCurrentCommand = eStage.DISCARD;
                MultiDispenseModeSendCommand();
                break;
            }

            case ASPIRATE_MIX : {
                mCommandStatus.setStage(eStage.ASPIRATION);
                mCommandStatus.setPhase(ePhase.Done);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                Log.d(TAG,"currentStatus : "+mCommandStatus.toStr());
                mCurrentCommand = eStage.MIX;
                MultiDispenseModeSendCommand();
                break;
            }

        }
    }

    /**
     * Packet fields in order: volume, speed, label1, label2, wait flag.
     */
    private void sendCstmAspirate(String volume, String waitForClick, String label1, String label2, String speed) {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND,  UnifiedProtocol.PipetteCommand.MDE_CUSTOM_ASP, String.valueOf(volume), speed, label1,  label2 , waitForClick);
        Log.d(TAG,"CMD = "+CMD);
        sendOperationCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));
    }

    private void sendCstmPurge(String Speed, String waitForClick, UnifiedProtocol.PurgeCode code, boolean isUndoing) {
        String purgeStr;

        if(isUndoing){
            CallbackContext mUndoCallbackContext = this.mUndoCallbackContext;
        } else {
            CallbackContext mCallbackContext = this.mCallbackContext;
        }

        // The wait flag is compared as a string. Only exactly "false" gives "click to purge"; any
        // other value gives "purge".
        if(waitForClick.equals("false")){
            purgeStr = "click to purge";
        } else {
            purgeStr = "purge";
        }


        UnifiedProtocol Uproto = new UnifiedProtocol();
        // The purge code is sent as its number string, followed by speed, label and wait flag.
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND,  UnifiedProtocol.PipetteCommand.MDE_CUSTOM_PURGE, String.valueOf(code.getPurgeCode()), Speed, purgeStr , waitForClick);
        Log.d(TAG,"CMD = "+CMD);
        sendOperationCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));
    }

    private void sendCstmDispense(String volume, String waitForClick, String label1, String label2, String speed) {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND,  UnifiedProtocol.PipetteCommand.MDE_CUSTOM_DISPENSE, volume, speed, label1, label2 , waitForClick);
        Log.d(TAG,"CMD = "+CMD);
        sendOperationCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The packet order differs from the parameter order: aspirate speed comes before dispense
     * speed, and the message comes before the wait flag.
     */
    private void sendCstmMix(String volume, String Dspeed, String Aspeed, String count, String waitForClick, String mixMsg) {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND,  UnifiedProtocol.PipetteCommand.MDE_CUSTOM_MIX, String.valueOf(volume), Aspeed, Dspeed, count, mixMsg, waitForClick);
        Log.d(TAG,"CMD = "+CMD);
        sendOperationCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));

    }

    /**
     * Fields: "REPETITIVE", per-aliquot volume, aliquot count, aspirate speed, aspirate text, wait
     * flag.
     */
    private void sendCstmAspirateRep(String waitForClick, String volume) {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND,  UnifiedProtocol.PipetteCommand.MDE_ASP_REP, "REPETITIVE" , volume, String.valueOf(nbrAliquots), String.valueOf(mAspirateSpeed), mAspirateText, waitForClick);
        Log.d(TAG,"CMD = "+CMD);
        sendOperationCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The discard uses the aspirate speed and a fixed "Discard" label.
     */
    private void sendCstmDiscard(String waitForClick) {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND,  UnifiedProtocol.PipetteCommand.MDE_DO_DISCARD, "REPETITIVE", String.valueOf(mAspirateSpeed), "Discard", waitForClick);
        Log.d(TAG,"CMD = "+CMD);
        sendOperationCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Remaining = nbrAliquots - mAliquotCount. With 3 aliquots the first dispense sends remaining
     * "3" and the label "REPET 3/3"; after one end it sends "2" and "REPET 2/3".
     */
    private void sendCstmDispenseRep(String waitForClick) {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND,  UnifiedProtocol.PipetteCommand.MDE_DISP_REP,  String.valueOf(mVolumeOneAliquot), String.valueOf(nbrAliquots-mAliquotCount), String.valueOf(nbrAliquots), String.valueOf(mDispenseSpeed), "REPET "+(nbrAliquots-mAliquotCount)+"/"+nbrAliquots, waitForClick);
        Log.d(TAG,"CMD = "+CMD);
        sendOperationCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Carries no parameters; its reply is handled by cancelCommandHdl.
     */
    private void sendCstmCancel() {
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND,  UnifiedProtocol.PipetteCommand.MDE_CANCEL);
        Log.d(TAG,"CMD = "+CMD);
        sendOperationCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A matching start notice moves the phase to Executing and posts it. Start notices are ignored
     * while the phase is Undoing.
     */
    public void currentCommandStartHdl(String rsp){
        if(mCommandStatus.mPhase != ePhase.Undoing) {
            if(checkCurrentCmd(rsp)) {
                mCommandStatus.setPhase(ePhase.Executing);
                Log.d(TAG, "currenttatus : " + mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
            } else {
                Log.d(TAG,"BAD ACK RECEIVED");
            }
        }
    }

    /**
     * In the Undoing phase, only the end of a purge counts: it closes the run, sends "purge" to
     * the undo callback and posts STANDBY. Otherwise a matching end notice advances the sequence
     * for the current mode.
     */
    public void currentCommandEndtHdl(String rsp){
        if(mCommandStatus.mPhase == ePhase.Undoing){
            Log.d(TAG, "unoing purge hdl");
            // Only the command name is checked here, because during an undo mCurrentCommand still
            // names the stage being undone, not the purge.
            if(rsp.contains(UnifiedProtocol.PipetteCommand.MDE_CUSTOM_PURGE.getCommand())){
                HelperClass.keepCallback(mUndoCallbackContext, "purge");

                mCurrentCommand = eStage.STANDBY;
                mCommandStatus.setStage(eStage.STANDBY);
                mCommandStatus.setPhase(ePhase.STANDBY);
                mConnected = false;
                isUndoing = false;
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
            }
        } else {
            if(checkCurrentCmd(rsp)) {
                Log.d(TAG, "other op hdl");
                switch (mCurrentMode) {
                    case PIPET: {
                        PipetteUpdateStatus();
                        break;
                    }
                    case MULTIDISPENSE: {
                        MultiDispenseUpdateStatus();
                        break;
                    }
                }
            } else {
                Log.d(TAG,"BAD ACK RECEIVED");
            }
        }
    }

    /**
     * Sends the connection-mode packet with the given mode string; its reply is handled by
     * connectedModeHdl. mConnected is cleared first so that an "on" reply starts a stage.
     */
    public void setCstmConnectedMode(String mode) {
        mConnected = false;
        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND,  UnifiedProtocol.PipetteCommand.MDE_CONNECTION_MODE, mode);
        Log.d(TAG,"CMD = "+CMD);
        sendOperationCmdToPipette(CMD.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True when the response contains the name of a command that mCurrentCommand sends: the custom
     * or repetitive aspirate for ASPIRATION and ASPIRATE_MIX, the custom or repetitive dispense
     * for DISPENSE, purge for PURGE and PURGE_MIX, mix for MIX, discard for DISCARD. The chained
     * ternaries amount to an OR of these pairs.
     */
    private Boolean checkCurrentCmd(String rsp){
        return ((   rsp.contains(UnifiedProtocol.PipetteCommand.MDE_CUSTOM_ASP.getCommand() ) &&
                    ((mCurrentCommand == eStage.ASPIRATION) || (mCurrentCommand == eStage.ASPIRATE_MIX))) ? true : rsp.contains(UnifiedProtocol.PipetteCommand.MDE_CUSTOM_DISPENSE.getCommand()) && (mCurrentCommand == eStage.DISPENSE) ? true : rsp.contains(UnifiedProtocol.PipetteCommand.MDE_CUSTOM_PURGE.getCommand() ) && ((mCurrentCommand == eStage.PURGE) || (mCurrentCommand == eStage.PURGE_MIX)) ? true : rsp.contains(UnifiedProtocol.PipetteCommand.MDE_CUSTOM_MIX.getCommand()) && (mCurrentCommand == eStage.MIX) ? true : rsp.contains(UnifiedProtocol.PipetteCommand.MDE_ASP_REP.getCommand()) && ((mCurrentCommand == eStage.ASPIRATION) || (mCurrentCommand == eStage.ASPIRATE_MIX)) ? true : rsp.contains(UnifiedProtocol.PipetteCommand.MDE_DISP_REP.getCommand()) && (mCurrentCommand == eStage.DISPENSE) ? true : (rsp.contains(UnifiedProtocol.PipetteCommand.MDE_DO_DISCARD.getCommand())) && (mCurrentCommand == eStage.DISCARD));
    }

    /**
     * In the normal branch, only a matching ACK stops the resend timer. "OK" moves the phase to
     * WaitingForStart; any other reply resends the same stage while fewer than 5 failures have
     * been counted, and the 5th failure reports the reply as an error. In the undo branch any
     * reply stops the timer: "OK" moves the phase to Undoing, and any other reply errors the undo
     * callback. mDisposable must already have been set by an earlier send.
     */
    public void currentCommandACKHdl(String rsp) {

        if(!isUndoing) {

            if (checkCurrentCmd(rsp)) {

                isAckReceived = true;
                mStopInterval = false;
                // Disposed before any resend below, because the resend replaces mDisposable and
                // disposing afterwards would stop the new timer.
                mDisposable.dispose();

                if (rsp.contains("OK")) {
                    mCommandStatus.setPhase(ePhase.WaitingForStart);
                    Log.d(TAG, "currenttatus : " + mCommandStatus.toStr());
                    HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                } else {
                    Log.d(TAG, "commande failed : ");
                    count++;
                    if (count < 5) {
                        switch (mCurrentMode) {
                            case PIPET: {
                                PipetModeSendCommand();
                                break;
                            }
                            case MULTIDISPENSE: {
                                MultiDispenseModeSendCommand();
                                break;
                            }
                        }
                    } else {
                        mCallbackContext.error(rsp);
                    }
                }
            } else {
                Log.d(TAG,"BAD ACK RECEIVED");
            }
        } else {
            isAckReceived = true;
            mStopInterval = false;
            mDisposable.dispose();

            if(rsp.contains("OK")){
                mCommandStatus.setPhase(ePhase.Undoing);
                Log.d(TAG, "currenttatus : " + mCommandStatus.toStr());
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
            } else {
                Log.d(TAG, "undo failed : ");
                mUndoCallbackContext.error(rsp);
                isUndoing = false;
            }
        }
    }

    /**
     * The first "on" reply of a run chooses ASPIRATE_MIX when mMix1 is nonzero, or ASPIRATION
     * otherwise, and sends it for the current mode; later "on" replies are ignored while
     * mConnected is set. "off" replies retry the request up to the limit. Replies containing
     * neither only stop the timer.
     */
    public void connectedModeHdl(String resp) {

        isAckReceived = true;
        mStopInterval = false;
        // null when the connection command was not sent by this mode (setConnectedMode)
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        Log.d(TAG,"connection result : "+resp);

        if(resp.contains("on") || resp.contains("ON")){
            if(mConnected != true){
                mConnected = true;
                if(mMix1 != 0.0){
                    mCurrentCommand = eStage.ASPIRATE_MIX;
                } else {
                    mCurrentCommand = eStage.ASPIRATION;
                }
                if(mCurrentMode == eMode.PIPET){
                    PipetModeSendCommand();
                } else if (mCurrentMode == eMode.MULTIDISPENSE){
                    MultiDispenseModeSendCommand();
                }

            }
        } else  if(resp.contains("off") || resp.contains("OFF")){
            mConnected = false;
            mMdeConnectionTry++;
            if(mMdeConnectionTry < SET_CONN_MAX_TRY) {
                setCstmConnectedMode("on");
            } else {
                mCallbackContext.error(resp);
            }
        }

    }

    /**
     * On "OK", a mix cancelled before its start is followed by a purge marked as undo, and that
     * purge ends in currentCommandEndtHdl. Otherwise, and for every other stage, the run is closed
     * with "cancel" on the undo callback and a STANDBY status. A non-OK reply errors the undo
     * callback and clears isUndoing.
     */
    public void cancelCommandHdl(String rsp) {
        isAckReceived = true;
        mStopInterval = false;
        mDisposable.dispose();

        if(rsp.contains("OK")){

            if(mCurrentCommand == eStage.MIX) {

                if (mCommandStatus.mPhase == ePhase.WaitingForStart) {
                    isUndoing = true;
                    HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                    sendCstmPurge(String.valueOf(mDispenseSpeed), "false", UnifiedProtocol.PurgeCode.purge_auto, true);
                } else if (mCommandStatus.mPhase == ePhase.Done) {

                    HelperClass.keepCallback(mUndoCallbackContext, "cancel");
                    mCurrentCommand = eStage.STANDBY;
                    mCommandStatus.setStage(eStage.STANDBY);
                    mCommandStatus.setPhase(ePhase.STANDBY);
                    HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                    mConnected = false;
                    isUndoing = false;
                }
            } else {

                HelperClass.keepCallback(mUndoCallbackContext, "cancel");
                mCurrentCommand = eStage.STANDBY;
                mCommandStatus.setStage(eStage.STANDBY);
                mCommandStatus.setPhase(ePhase.STANDBY);
                HelperClass.keepCallback(mCallbackContext, mCommandStatus.toStr());
                mConnected = false;
                isUndoing = false;
            }
        } else {
            isUndoing = false;
            mUndoCallbackContext.error(rsp);
        }
    }

    /**
     * The order matters: clear the ACK flag, store and chunk the command, start writing, then arm
     * the timer. The timer first fires 4 seconds in and then every 4 seconds.
     */
    @SuppressLint("CheckResult")
    private void sendOperationCmdToPipette(byte[] command) {
        isAckReceived = false;
        mCurrentCmdBytes = command;
        mNusOperationComandChunks = HelperClass.chunkBinaryData(command);
        mNusOperationComandChunksIdx = 0;
        sendNusDataChunks();
        // Must be true before the timer is built, because takeWhile checks it on every tick and
        // would end the timer at once otherwise.
        mStopInterval = true;
        resendCmdCount = 0;

        interval = Observable.interval(4, 4, TimeUnit.SECONDS);
        mDisposable = interval.takeWhile(tick -> mStopInterval).subscribe(v -> {
            if(isAckReceived != true) {
                Log.d(TAG, "resending cmd : " + (new String(mCurrentCmdBytes, StandardCharsets.UTF_8)));
                // A resend restarts from the first chunk, so the pipette receives the whole
                // command again.
                mNusOperationComandChunksIdx = 0;
                sendNusDataChunks();
                resendCmdCount++;
                if(resendCmdCount >= CMD_RESEND_MAX_TRY){
                    mStopInterval = false;
                    mDisposable.dispose();
                    mCallbackContext.error("ACK_not_received");
                }
            } else {
                // The ACK has already arrived, so the timer ends itself in case no handler
                // disposed it.
                mStopInterval = false;
                mDisposable.dispose();
            }
        });
    }

    /**
     * Writes the chunk at the current index and, on success, calls itself for the next one, so
     * chunks go out strictly in order with one write in flight. A failed write is only logged and
     * stops the chain; the resend timer in sendOperationCmdToPipette is what retries.
     */
    private void sendNusDataChunks() {
        Log.d(TAG,(new String(mNusOperationComandChunks.get(mNusOperationComandChunksIdx), StandardCharsets.UTF_8)) + ": sending ");
        Disposable disposable = mConnectionObservable
                .doOnError(error -> System.out.println("ERROR " + error))
                .flatMapSingle(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_PIPETTE_NUS_TX_UUID, mNusOperationComandChunks.get(mNusOperationComandChunksIdx)))
                .subscribe(bytes -> {
                    // With 3 chunks, indexes 0, 1 and 2 are written, and the chain stops after
                    // index 2.
                    if (mNusOperationComandChunksIdx < mNusOperationComandChunks.size() - 1) {
                        mNusOperationComandChunksIdx++;
                        sendNusDataChunks();
                    } else { // command send in NUS, ready for another one
                        Log.d(TAG,": command send in NUS, ready for another one");
                    }
                }, throwable -> {
                    Log.e(TAG,"  sendNusDataChunks" + throwable.toString());
                });

        // Added so the write can be disposed together with the rest of the composite.
        mCompositeDisposable.add(disposable);
    }
}
