/*
 * Drives one Bluetooth LE pipette for a Cordova plugin. It keeps a shared RxAndroidBle connection,
 * writes text commands to the NUS transmit characteristic, and sends replies from the receive
 * characteristic back to the JavaScript callbacks. Most commands become PipetteNusOperation
 * entries in a synchronized list that is shared with the helper objects built in
 * PipettePm2Connect. A one-second poll writes the newest entry in chunks and resends it until an
 * answer removes it or its try count reaches three. Incoming bytes are buffered until a newline,
 * parsed by UnifiedProtocol and matched back to the queued entry by command text, while
 * mConnectedState decides where notifications go during boot activation and firmware loading.
 */
package velnotia.api.comm.mobile.plugin.pipettePM2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.rx.ReplayingShare;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.internal.RxBleLog;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.ComponentType;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.FirmwareData;
import com.ralmevio.velnotia.device.internal.tools.helper.FirmwareLoader;

import velnotia.api.comm.mobile.plugin.firmwareUpdate.FreescalUpdate;
import velnotia.api.comm.mobile.plugin.helper.HelperClass;
import velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation;
import velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.log4j.BasicConfigurator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one MAC address. The connection-state listener starts in the constructor,
 * while the connection, the queue and the helpers are built anew by each PipettePm2Connect call.
 */
public class PipettePM2Device {

    private static final String TAG = "PipettePM2";
    /**
     * The model and manufacturer characteristics below are read directly by getPipetteModel and
     * getManufacturer, outside the NUS command queue.
     */
    protected final static UUID BLE_PIPETTE_FIRMWARE_VERSION_UUID = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb"); // USB DEVICE FIRMWARE VERSION
    protected final static UUID BLE_PIPETTE_MANUFACTURE_NAME_UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb"); // MANIFATURE NAME
    protected final static UUID BLE_PIPETTE_MODEL_UUID = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb"); // MODEL NUMBER

    /**
     * Not final, because initNusUUIDs swaps both NUS UUIDs for devices flagged as old; every use
     * reads whichever pair is current.
     */
    protected UUID BLE_PIPETTE_NUS_RX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"); // PIPETTE TO SMARPHONE DATA READ/WRITE/NOTIFY
    protected UUID BLE_PIPETTE_NUS_TX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"); // SMARPHONE TO PIPETTE DATA WRITE

    public CallbackContext mOperationCallbackContext = null;
    /**
     * These callbacks are answered from the notification stream. mActivateBootCallback gets an
     * OK,Z3U reply. mActivateNordicBootCallbackContext gets OK,Z3U,2 or a disconnection during
     * bootloader activation. mConnectionCallbackContext gets every state change through a kept
     * callback.
     */
    private CallbackContext mActivateBootCallback = null;
    private CallbackContext mActivateNordicBootCallbackContext;
    private CallbackContext mConnectionCallbackContext;
    /**
     * Helper objects are created in PipettePm2Connect, and most of them receive the shared
     * operation list.
     */
    public PipetteIdentification mPipetteIdentification;
    private PipetteActivityInfo mPipetteActivityInfo;
    public PipettingMode mPipettingMode;
    public PippettingCounters mPipetteCounters;
    public PipetteService mPipetteService;

    ////////////////////////////////////////
    public RxBleClient rxBleClient;
    public RxBleDevice mRxBleDevice;
    /**
     * Shared connection from prepareConnectionObservable. It is set to null on disconnection or
     * close, so a new PipettePm2Connect is needed before anything subscribes to it again.
     */
    public Observable<RxBleConnection> mConnectionObservable;
    /**
     * When this subject emits or completes, takeUntil ends the connection stream. A fresh subject
     * is created on each connect.
     */
    private PublishSubject<Boolean> mDisconnectTriggerSubject;
    /**
     * Holds the subscriptions of this class and of the helpers it is passed to. Once disposed,
     * RxJava disposes at once anything added to it later.
     */
    public CompositeDisposable mCompositeDisposable;
    private AtomicBoolean stopped = new AtomicBoolean();
    private AtomicBoolean resumed = new AtomicBoolean();

    ////////////////////////////////////////////////
    private String mCurrentOperation;
    /**
     * Created by downloadFirmware. While mConnectedState is LOADING_FIRMWARE_S19, every
     * notification is handed to it.
     */
    private FreescalUpdate mFreescalUpdater;
    //////////////////////////////////////////////
    private PipetteMode mPipetteMode;
    public CustomMode mCustomMode;
    ////////////////////
    private int mNusRxDataIdx = 0;
    /**
     * Collects notification fragments until one contains a newline, since one reply can span
     * several notifications.
     */
    private String mReceivedRxDataNotification = "";
    //////////////////////////////
    private PipetteState mConnectedState = PipetteState.STATE_DISCONNECTED;



    /**
     * The operation last sent by sendOperationCmdToPipette. It is compared by identity (==) with
     * queue entries, both to count retries and to remove it when a legacy reply arrives.
     */
    private PipetteNusOperation mCurrentNusOperation = null;
    protected List<PipetteNusOperation> mPipetteOperationList;
    /**
     * This synchronized view wraps mPipetteOperationList. Code that iterates it holds its lock, as
     * Collections.synchronizedList requires. The tail entry is the one that gets sent.
     */
    protected List<PipetteNusOperation> mPipetteOperationSyncList;
    /**
     * Command bytes of the current operation, split by HelperClass.chunkBinaryData and written in
     * order by sendNusDataChunks using mNusOperationComandChunksIdx.
     */
    List<byte[]> mNusOperationComandChunks;
    private int mNusOperationComandChunksIdx;
    private int nusOperationTimeout;
    private boolean mNusOperationFlag = false;
    /**
     * Condition read by the poll's takeWhile. Once false, the poll completes at its next tick, and
     * only PipettePm2Connect starts a new one.
     */
    private boolean mStopInterval = true;
    /**
     * Set by initNusUUIDs. It selects the boot command text in activateBootloader and is passed to
     * FreescalUpdate.
     */
    private boolean mOldDevice = false;
    private boolean mOldDeviceFlag = false;

    /**
     * Rebuilt on every connection-state change before being filled.
     */
    private JSONObject result;


    /**
     * Subscribes to connection-state changes right away, so connect and disconnect events reach
     * onConnectionStateChange; errors are only logged. RxBleLog's level is global to the library,
     * not limited to this device.
     */
    public PipettePM2Device(Context context, String macAddress) {
        rxBleClient = RxBleClient.create(context);
        mRxBleDevice = rxBleClient.getBleDevice(macAddress);
        RxBleLog.setLogLevel(RxBleLog.VERBOSE);
        mCompositeDisposable = new CompositeDisposable();
        Disposable disposable = mRxBleDevice.observeConnectionStateChanges()
                .doOnError(throwable -> Log.d(TAG, "ERRRRRO3 = " + throwable))
                .subscribe(this::onConnectionStateChange, throwable -> Log.e(TAG, "Throwable " + throwable.getMessage()));

        mCompositeDisposable.add(disposable);

    }

    /**
     * Chooses the NUS UUID pair; the pair for other devices equals the field initializers. The RX
     * field is read when notification setup runs on connection, and the TX field on every write.
     * Calling this before PipettePm2Connect makes both take effect from the first notification
     * setup.
     */
    public void initNusUUIDs(boolean oldDevice) {

        mOldDevice = oldDevice;
        if (oldDevice) {
            BLE_PIPETTE_NUS_RX_UUID = UUID.fromString("6f400003-b5a3-f393-e0a9-e50e24dcca9f"); // PIPETTE TO SMARPHONE DATA READ/WRITE/NOTIFY
            BLE_PIPETTE_NUS_TX_UUID = UUID.fromString("6f400002-b5a3-f393-e0a9-e50e24dcca9f");
        } else {
            BLE_PIPETTE_NUS_RX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
            BLE_PIPETTE_NUS_TX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

        }
    }

    public PipetteIdentification getPipetteIdentification() {
        return mPipetteIdentification;
    }

    public PipetteActivityInfo getPipetteActivityInfo() {
        return mPipetteActivityInfo;
    }

    public void setCurrentOperation(String currentOperation) {
        this.mCurrentOperation = currentOperation;
    }

    /**
     * establishConnection(false) connects directly, without auto-connect, and takeUntil ends the
     * stream when the trigger subject emits. ReplayingShare lets every later subscriber reuse the
     * same RxBleConnection and receive it immediately. Nothing connects until the first
     * subscription. mDisconnectTriggerSubject must be non-null here, since takeUntil rejects null.
     */
    private Observable<RxBleConnection> prepareConnectionObservable() {
        return mRxBleDevice
                .establishConnection(false)
                .takeUntil(mDisconnectTriggerSubject)
                .compose(ReplayingShare.instance());

    }

    /**
     * Subscribes to RX notifications and routes each one in priority order: firmware loading, then
     * custom-mode protocol, then boot acknowledgements, then ordinary replies. Because this is the
     * first subscription to the shared observable, it is what opens the Bluetooth connection.
     */
    private void enableRxcharacteristicNotification() {
        Disposable disposable = mConnectionObservable
                .flatMap(rxBleConnection -> rxBleConnection.setupNotification(BLE_PIPETTE_NUS_RX_UUID))
                .doOnNext(notificationObservable -> {
                })
                .doOnError(throwable -> {
                    System.out.println("ERROR " + throwable);
                })
                .flatMap(notificationObservable -> notificationObservable) // <-- Notification has been set up, now observe value changes.
                .subscribe(
                        bytes -> {
                            String rsp = new String(bytes);
                            Log.d(TAG, "responce : " + rsp + " size = " + rsp.length());
                            // During firmware loading, every reply belongs to the bootloader
                            // exchange, so none of it reaches the custom-mode handler or the reply
                            // buffer.
                            if (mConnectedState == PipetteState.LOADING_FIRMWARE_S19) {
                                mFreescalUpdater.parseBootLoaderRSP(rsp);
                            } else if (mCustomMode.sendingProtocol) {
                                mCustomMode.pipetteRspHdl(rsp);
                            } else if (rsp.contains("OK,Z3U,2")){
                                if (mActivateNordicBootCallbackContext!= null) {
                                    mActivateNordicBootCallbackContext.success("OK");
                                }
                            } else if (rsp.contains("OK,Z3U")) {
                                if (mActivateBootCallback != null) {
                                    mActivateBootCallback.success("OK");
                                }
                            } else {

                                // A reply may arrive in pieces; the whole buffer is parsed once a
                                // fragment containing a newline arrives. For example, "AB" then
                                // "C]\n" gives the single message "ABC]\n".
                                mReceivedRxDataNotification += rsp;
                                if (rsp.contains("\n")) { // END OF PACKET RECEIVED => Process
                                    parseNusServiceNotification(mReceivedRxDataNotification);
                                    mReceivedRxDataNotification = "";
                                }
                            }
                                },
                            throwable -> {
                                Log.e(TAG, "Throwable " + throwable.getMessage());
                            }
                    );

        mCompositeDisposable.add(disposable);
    }

    /**
     * Reports CONNECTED as state 2 and DISCONNECTED as state 0 through the kept connection
     * callback; other states only allocate result. A disconnection during bootloader activation
     * counts as success of that activation instead of triggering a teardown.
     */
    private void onConnectionStateChange(RxBleConnection.RxBleConnectionState newState) throws JSONException {

        result = new JSONObject();
        if (newState.equals(RxBleConnection.RxBleConnectionState.CONNECTED)) {
            result.put("state", 2); // connected
            mConnectedState = PipetteState.STATE_CONNECTED;
            HelperClass.keepCallback(mConnectionCallbackContext, result);


        } else if (newState.equals(RxBleConnection.RxBleConnectionState.DISCONNECTED)) {
            // In ACTIVATE_BOOTLOADER, a disconnection answers the Nordic boot callback and resets
            // the state. The queue and the subscriptions are left as they are.
            if (mConnectedState == PipetteState.ACTIVATE_BOOTLOADER) {

                mActivateNordicBootCallbackContext.success();
                mConnectedState = PipetteState.STATE_DISCONNECTED;

            } else {
                Log.d(TAG, "DISCONNECTION ");


                // This teardown matches close(): it ends the poll, drops queued operations without
                // answering their callbacks, releases the firmware updater and disposes every
                // subscription.
                stopNusCommandTimer();
                mPipetteOperationSyncList.clear();
                if (mFreescalUpdater != null) {
                    mFreescalUpdater.clearConnection();
                }
                if (mCompositeDisposable != null) {
                    // Disposing also ends the state subscription made in the constructor, so later
                    // state changes are no longer observed by this instance.
                    mCompositeDisposable.dispose();
                    mCompositeDisposable.clear();
                }

                // With the observable gone, any method that subscribes to the connection needs a
                // new PipettePm2Connect first.
                if (mConnectionObservable != null) {
                    mConnectionObservable = null;
                }
                result.put("state", 0); // disconnected
                HelperClass.keepCallback(mConnectionCallbackContext, result);


            }


        }
    }

    /**
     * Only clears the poll flag. The interval completes at its next tick, and a chunked write
     * already in progress carries on.
     */
    private void stopNusCommandTimer() {

        mStopInterval = false;
    }


    /**
     * Sets the resumed and stopped flags. It does not restart the poll, which only
     * PipettePm2Connect starts.
     */
    private void resumeNusCommandTime() {
        resumed.set(true);
        stopped.set(false);

    }

    /**
     * Tells whether a queued operation's command name equals mCurrentOperation. mCurrentOperation
     * is dereferenced, so it must be non-null; PipettePm2Connect sets it to NONE.
     */
    private boolean checkIfExist() {
        for (PipetteNusOperation nusOperation : mPipetteOperationSyncList) {
            if (mCurrentOperation.equals(nusOperation.getCommandName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the tail of the queue, so when several operations wait, the most recently added one
     * goes first. If the tail is the same object sent on an earlier tick, no answer has removed it
     * yet, so its try count goes up. Once the count is three or more, its callback gets "No
     * response from pipette", the entry is removed and nothing is written on this tick.
     */
    @SuppressLint("CheckResult")
    private void sendOperationCmdToPipette() {
        if (mPipetteOperationSyncList.size() != 0) {
            if (mCurrentNusOperation == mPipetteOperationSyncList.get(mPipetteOperationSyncList.size() - 1)) { // if the same command

                mPipetteOperationSyncList.get(mPipetteOperationSyncList.size() - 1).incrementTry();
                if (mPipetteOperationSyncList.get(mPipetteOperationSyncList.size() - 1).getTry() >= 3) { // if more than 3 time already sended
                    mCurrentNusOperation.getCallbackContext().error("No response from pipette");
                    // Removal happens under the list lock because the reply handler also removes
                    // entries from the same list.
                    synchronized (mPipetteOperationSyncList) {
                        Iterator<PipetteNusOperation> iter = mPipetteOperationSyncList.iterator();
                        while (iter.hasNext()) {
                            PipetteNusOperation s = iter.next();
                            if (mCurrentNusOperation == s) {
                                iter.remove();
                                break;
                            }

                        }
                    }
                    return;
                }
            }

            // Every send chunks and writes the whole command again, restarting at chunk 0.
            mNusOperationComandChunks = HelperClass.chunkBinaryData(mPipetteOperationSyncList.get(mPipetteOperationSyncList.size() - 1).getCommand());
            mNusOperationFlag = true;
            mCurrentNusOperation = mPipetteOperationSyncList.get(mPipetteOperationSyncList.size() - 1);
            Log.d(TAG, "sending :  " + mCurrentNusOperation.getCommandName() + " - " + mCurrentNusOperation.getOperationCode());
            mNusOperationComandChunksIdx = 0;
            sendNusDataChunks();
        }
    }

    /**
     * Starts a one-second poll that logs every queued operation and sends the tail. takeWhile ends
     * it when mStopInterval is false. The subscription is not added to mCompositeDisposable, so
     * disposing that leaves the poll running; only the flag stops it. An operation queued just
     * after a tick waits up to a second before its first write.
     */
    @SuppressLint("CheckResult")
    private void CheckPipetteNusOperationList() {

        Observable<Long> myObservable = Observable.interval(1, TimeUnit.SECONDS);
        myObservable.takeWhile(aLong -> mStopInterval).subscribe(aLong -> {
            synchronized (mPipetteOperationSyncList) {
                for (PipetteNusOperation operationCode : mPipetteOperationSyncList) {
                    Log.d(TAG, operationCode.to_String());
                }
            }
            if (mPipetteOperationSyncList.size() != 0) {
                sendOperationCmdToPipette();
            }
        });

    }


    /**
     * Writes mNusOperationComandChunks one at a time. Each successful write advances the index and
     * calls this method again, which subscribes anew to the replayed connection, so chunk i+1 is
     * written only after chunk i completes. For three chunks, the writes use indices 0, 1 and 2,
     * then the completion log line runs. The chunk list and index are shared with
     * sendOperationCmdToPipette, which resets them on every send.
     */
    private void sendNusDataChunks() {

        Disposable disposable = mConnectionObservable.doOnError(throwable -> System.out.println("ERROR " + throwable))
                .flatMapSingle(rxBleConnection -> {
                    // flatMapSingle runs once per connection emission, and ReplayingShare replays
                    // the current connection, so each call makes one write.
                    return rxBleConnection.writeCharacteristic(BLE_PIPETTE_NUS_TX_UUID,
                            mNusOperationComandChunks.get(mNusOperationComandChunksIdx));
                })
                .subscribe(
                        bytes -> {
                            if (mNusOperationComandChunksIdx < mNusOperationComandChunks.size() - 1) {
                                mNusOperationComandChunksIdx += 1;
                                sendNusDataChunks();
                            } else {
                                Log.d(TAG, "command send in NUS, ready for another one" + mCurrentOperation);
                            }
                        },
                        throwable -> Log.e(TAG, "  sendNusDataChunks" + throwable.toString())
                );

        mCompositeDisposable.add(disposable);
    }


    // Pm2 public functions

    @SuppressLint("CheckResult")
    public void PipettePm2Connect(CallbackContext callbackContext) {
        Log.d(TAG, "CONNECT ... ");
        mConnectionCallbackContext = callbackContext;
        mDisconnectTriggerSubject = null;
        mDisconnectTriggerSubject = PublishSubject.create();
        mConnectionObservable = prepareConnectionObservable();
        mCurrentOperation = "NONE";
        // Placeholder with null fields, so identity checks against queue entries match nothing
        // before the first send, and the legacy handler's null-callback check skips it.
        mCurrentNusOperation = new PipetteNusOperation(null, null, null, null);
        mPipetteOperationList = new ArrayList<PipetteNusOperation>();
        // The synchronized wrapper, not mPipetteOperationList itself, is what the helpers and the
        // rest of this class use.
        mPipetteOperationSyncList = Collections.synchronizedList(mPipetteOperationList);
        mPipetteOperationSyncList.clear();
        mStopInterval = true;
        if (mConnectionObservable == null) Log.d(TAG, "mConnectionObservable is  null ");

        mPipetteIdentification = new PipetteIdentification(mConnectionObservable, mPipetteOperationSyncList);
        mPipetteActivityInfo = new PipetteActivityInfo(mPipetteOperationSyncList);
        mPipetteMode = new PipetteMode(mPipetteOperationSyncList);
        mPipetteMode.mConnectionObservable = mConnectionObservable;
        mPipetteService = new PipetteService(mPipetteOperationSyncList);
        mPipetteCounters = new PippettingCounters(mPipetteOperationSyncList);
        mPipettingMode = new PipettingMode(mConnectionObservable, mPipetteOperationSyncList, mCompositeDisposable);
        mCustomMode = new CustomMode(mConnectionObservable, mCompositeDisposable);
        enableRxcharacteristicNotification();
        CheckPipetteNusOperationList();

    }

    /**
     * Exact, case-sensitive matches. parseNusServiceNotification passes "[FAILED]" literally,
     * brackets included, when an answer fails or has no brackets.
     */
    private boolean checkError(String messageData) {

        return (messageData.equals("[FAILED]") || messageData.equals("Msg error") || messageData.equals("No response from pipette"));
    }

    /**
     * Routes a parsed answer, where messageData is the bracketed payload and fullMsg is the
     * protocol data. Connected-mode pipetting commands go to mPipettingMode. Any other answer is
     * matched to the first queued operation whose command text contains the part of fullMsg before
     * the first "[". That operation is removed, and its code decides how its callback is answered.
     */
    private void getDataFromAnswerMessage(String messageData, String fullMsg) {
        CallbackContext op_cc = null;
        PipetteNusOperation.NusOperationCode op_code = PipetteNusOperation.NusOperationCode.NONE;

        // For fullMsg "ABC[OK]" this gives "ABC". With no "[", it is the whole string, and an
        // empty fullMsg gives an empty string.
        String strCmd = fullMsg.split("\\[")[0];

        if (fullMsg.contains(UnifiedProtocol.PipetteCommand.MDE_CUSTOM_ASP.getCommand()) || fullMsg.contains(UnifiedProtocol.PipetteCommand.MDE_CUSTOM_DISPENSE.getCommand())

                || fullMsg.contains(UnifiedProtocol.PipetteCommand.MDE_CUSTOM_MIX.getCommand()) || fullMsg.contains(UnifiedProtocol.PipetteCommand.MDE_ASP_REP.getCommand())

                || fullMsg.contains(UnifiedProtocol.PipetteCommand.MDE_DISP_REP.getCommand()) || fullMsg.contains(UnifiedProtocol.PipetteCommand.MDE_DO_DISCARD.getCommand())

                || fullMsg.contains(UnifiedProtocol.PipetteCommand.MDE_CUSTOM_PURGE.getCommand())) {
            mPipettingMode.currentCommandACKHdl(fullMsg);
        } else if (fullMsg.contains(UnifiedProtocol.PipetteCommand.MDE_CANCEL.getCommand())) {
            mPipettingMode.cancelCommandHdl(messageData);
        } else if (fullMsg.contains(UnifiedProtocol.PipetteCommand.MDE_CONNECTION_MODE.getCommand())) {
            mPipettingMode.connectedModeHdl(messageData);
            mNusOperationFlag = false;

        } else {

            // Replies containing BOOT are matched against the queued command text Z3U,A instead.
            if (strCmd.contains("BOOT")) strCmd = "Z3U,A";


            // The lock is held while iterating, and only the first match is removed. An empty
            // strCmd, as on the Msg error path, is contained in every command, so the oldest
            // queued operation is taken.
            synchronized (mPipetteOperationSyncList) {
                Iterator<PipetteNusOperation> iter = mPipetteOperationSyncList.iterator();

                while (iter.hasNext()) {
                    PipetteNusOperation p = iter.next();
                    String cmd = new String(p.getCommand(), StandardCharsets.UTF_8);

                    if (cmd.contains(strCmd)) {
                        op_cc = p.getCallbackContext();
                        op_code = p.getOperationCode();
                        iter.remove();
                        break;
                    }
                }
            }
            Log.d(TAG, "current nus op : " + op_code);
            // When nothing matched, op_code stays NONE and op_cc stays null. Every case that calls
            // op_cc depends on a match having been found.
            switch (op_code) {
                case NONE:
                    Log.d(TAG, "NO COMMANDE FOUND");
                    break;
                case GET_PIPETTE_MODEL_TYPE:
                    if (checkError(messageData)) {
                        op_cc.error(messageData);
                    } else {
                        // Only the text before the first "-" is checked. M_P12X maps to MULTI_12
                        // (2), M_P8X to MULTI_8 (1), and anything else to SINGLE (0).
                        String pipetteId = messageData.split("-")[0];
                        Log.d(TAG, "GET_PIPETTE_MODEL_TYPE : " + pipetteId);
                        if (pipetteId.contains("M_P12X")) {
                            op_cc.success(PipetteModeltype.MULTI_12.getPipetteModeltype());
                        } else if (pipetteId.contains("M_P8X")) {
                            op_cc.success(PipetteModeltype.MULTI_8.getPipetteModeltype());
                        } else {
                            op_cc.success(PipetteModeltype.SINGLE.getPipetteModeltype());
                        }


                    }
                    mNusOperationFlag = false;
                    break;
                case GET_FIRMWARE_VERSION:
                    if (checkError(messageData)) {
                        op_cc.error(messageData);
                    } else {
                        // For "A-B-C" the answer is "B", the second field; text without any "-" is
                        // returned whole.
                        if (messageData.contains("-")) {
                            Log.d(TAG, "GET_FIRMWARE_VERSION : " + messageData.split("-")[1]);
                            op_cc.success(messageData.split("-")[1]);
                        } else {
                            Log.d(TAG, "GET_FIRMWARE_VERSION : " + messageData);
                            op_cc.success(messageData);
                        }

                    }
                    mNusOperationFlag = false;
                    break;

                case GET_FREESCALE_FIRMWARE_VERSION:
                    if (checkError(messageData)) {
                        op_cc.error(messageData);
                    } else {
                        if (messageData.contains("-")) {
                            Log.d(TAG, "GET_FREESCALE_FIRMWARE_VERSION : " + messageData.split("-")[1]);
                            op_cc.success(messageData.split("-")[1]);
                        } else {
                            Log.d(TAG, "GET_FREESCALE_FIRMWARE_VERSION : " + messageData);
                            op_cc.success(messageData);
                        }

                    }
                    mNusOperationFlag = false;
                    break;
                // These codes pass the payload through unchanged, or as an error when checkError
                // matches.
                case GET_MAX_VOLUME:
                case SET_MAX_VOLUME:
                case GET_SERIAL_NUMBER:
                case GET_FULL_IDENTIFIER:
                case GET_LAST_SERVICE_DATE:
                case GET_PIPETTING_COUNTER_FOR_ONE_DAY:
                case GET_PIPETTING_COUNTER_FOR_ONE_MONTH:
                case GET_PIPETTING_COUNTER_FOR_ONE_YEAR:
                case SEND_CUSTOM_CONNECTED_MODE:
                case GET_NEXT_SERVICE_DATE:
                case GET_VOLUME_RANGE:
                case SET_LAST_SERVICE_DATE:
                case GET_SERVICE_INTERVAL_TYPE:
                case SET_SERVICE_INTERVAL_TYPE:
                case SET_NEXT_SERVICE_DATE:
                case GET_PIPETTING_COUNTER_FOR_PERIOD:
                case SET_DATE_TIME:
                case GET_DATE_TIME:
                case RESET_ALL_COUNTERS:
                case CHECK_BOOT:
                case GET_CURRENT_DATE:
                case GET_TIME_FROM_LAST_SERVICE:
                case GET_NB_CYC_BETWEEN_SERVICES:
                case SET_NB_CYC_BETWEEN_SERVICES:
                case GET_NB_DAY_BETWEEN_SERVICES:
                case SET_NB_DAY_BETWEEN_SERVICES:
                case RESET_PIPETTE_COUNTERS_OF_ONE_DAY:
                case RESET_PIPETTE_COUNTERS_OF_ONE_MONTH:
                case GET_PIPETTE_TOTAL_CYCLES_COUNTERS:
                case GET_PIPETTE_MOUNTING_DATE:
                case SET_PIPETTE_MOUNTING_DATE:
                case RESET_PIPETTE_TOTAL_CYCLES_COUNTERS:
                case GET_COUNTERS_FROM_FIRST_PIPETTING:
                case SET_APPLICATION_ID:
                case SET_PIPETTE_MODEL_NAME:
                case RUN_MIGRATION:
                case GET_ADJUSTMENT_INDICATOR:
                    if (checkError(messageData)) {
                        op_cc.error(messageData);
                    } else {
                        op_cc.success(messageData);
                    }
                    mNusOperationFlag = false;
                    break;
                // Custom aspirate and dispense answers notify mPipetteMode on OK; op_cc is not
                // answered in these cases.
                case SEND_CUSTOM_ASPIRATE:
                    if (mPipetteMode != null && messageData.contains("OK"))
                        mPipetteMode.aspirateDispensHdl();
                    break;
                case SEND_CUSTOM_DISPENSE:
                    if (mPipetteMode != null && messageData.contains("OK"))
                        mPipetteMode.aspirateDispensHdl();
                    break;
                case SEND_CUSTOM_CONNECTED_MODE_INT:
                    mPipetteMode.setConnectionModeHdl(messageData);
                    break;
                case GET_ACTUATOR_STATE:
                    if (mPipetteMode != null)
                        mPipetteMode.actuatorStatehdl(messageData);
                    break;
                // Success is reported as the fixed text OK rather than the payload.
                case SET_COUNTER_FOR_ONE_DAY:
                    if (checkError(messageData)) {
                        op_cc.error(messageData);
                    } else {
                        op_cc.success("OK");
                    }
                    mNusOperationFlag = false;
                    break;
                case SEND_MDE_ASPIRATE_REP:
                    if (mPipetteMode != null && messageData.contains("OK"))
                        mPipetteMode.aspirateDispensHdl();
                    break;
                case SEND_MDE_DISPENSE_REP:
                    if (mPipetteMode != null && messageData.contains("OK"))
                        mPipetteMode.aspirateDispensHdl();
                    break;
                case SEND_MDE_CANCEL:
                    mPipetteMode.cancelOpHdl(messageData);
                    mNusOperationFlag = false;
                    break;
                // Returns the text after the first ":", so "x:42" gives "42". A payload without
                // ":" makes the [1] index throw ArrayIndexOutOfBoundsException.
                case GET_APP_COUNTERS_FROM_FIRST_PIPETTING:
                    if (checkError(messageData)) {
                        op_cc.error(messageData);
                    } else {
                        op_cc.success(messageData.split(":")[1]);
                    }
                    mNusOperationFlag = false;
                    break;
                case GET_APP_COUNTERS_BETWEEN_TWO_DATE:
                    if (checkError(messageData)) {
                        op_cc.error(messageData);
                    } else {
                        op_cc.success(messageData.split(":")[1]);
                    }
                    mNusOperationFlag = false;
                    break;
                case GET_TOTAL_COUNTERS_BETWEEN_TWO_DATE:
                    if (checkError(messageData)) {
                        op_cc.error(messageData);
                    } else {
                        op_cc.success(messageData.split(":")[1]);
                    }
                    mNusOperationFlag = false;
                    break;

            }
        }
    }

    /**
     * Parses one complete buffered message; a message exactly two characters long is dropped.
     * NOTIFICATION events go to mPipettingMode, or on Msg error fail the oldest queued operation.
     * ANSWER payloads are taken from the first bracket pair. LEGACY data answers the operation
     * sent last. DEBUG messages are only logged.
     */
    public void parseNusServiceNotification(String messageData) throws JSONException {

        Log.d(TAG, "[parseNusServiceNotification] : " + messageData + " size = " + messageData.length());
        if ((messageData.length() - 2) != 0) {
            UnifiedProtocol uProto = new UnifiedProtocol(messageData);
            Log.d(TAG, "uProto.getAction() : " + uProto.getAction());
            if (uProto.getAction() == UnifiedProtocol.Action.NOTIFICATION) {
                Log.d(TAG, "[NOTIFICATION] : " + messageData + " event  = " + uProto.getData());
                if (uProto.getData().contains(UnifiedProtocol.pipetteEvenet.END_OF_CONNECTED_COMMAND.getEvent())) {

                    mPipettingMode.currentCommandEndtHdl(uProto.getData());

                } else if (uProto.getData().contains(UnifiedProtocol.pipetteEvenet.START_OF_CONNECTED_COMMAND.getEvent())) {
                    mPipettingMode.currentCommandStartHdl(uProto.getData());

                } else if (uProto.getData().contains("Msg error")) {
                    getDataFromAnswerMessage("Msg error", "");
                }


            } else if (uProto.getAction() == UnifiedProtocol.Action.DEBUG) {
                Log.d(TAG, "[DEBUG] : " + messageData);

            } else if (uProto.getAction() == UnifiedProtocol.Action.ANSWER) {
                Log.d(TAG, "[ANSWER] : " + messageData);

                if (messageData.contains("[FAILED]")) {
                    getDataFromAnswerMessage("[FAILED]", uProto.getData());
                } else {
                    if (messageData.contains("[") && messageData.contains("]")) {
                        // Takes the text between the first "[" and the first "]", so "..[12.5]\n"
                        // gives "12.5". The first "]" must follow the first "[", or substring
                        // throws StringIndexOutOfBoundsException.
                        String data = messageData.substring(messageData.indexOf("[") + 1, messageData.indexOf("]"));
                        Log.d(TAG, "[ANSWER] data  : " + data);
                        getDataFromAnswerMessage(data, uProto.getData());
                    } else {
                        getDataFromAnswerMessage("[FAILED]", uProto.getData());
                    }
                }


            } else if (uProto.getAction() == UnifiedProtocol.Action.LEGACY) {
                Log.d(TAG, "[LEGACY] data  : " + uProto.getData());
                // Legacy replies carry no command name, so they are credited to
                // mCurrentNusOperation, the operation written last. The placeholder from connect
                // has a null callback and is skipped.
                if (mCurrentNusOperation != null && mCurrentNusOperation.getCallbackContext() != null) {

                    Log.d(TAG, "[LegacyMessageDatahdl]  current nus op : " + mCurrentNusOperation.to_String());
                    mCurrentNusOperation.getCallbackContext().success(uProto.getData());
                    synchronized (mPipetteOperationSyncList) {
                        Iterator<PipetteNusOperation> iter = mPipetteOperationSyncList.iterator();
                        while (iter.hasNext()) {
                            PipetteNusOperation s = iter.next();
                            if (mCurrentNusOperation == s) {
                                iter.remove();
                                break;
                            }

                        }
                    }

                }

            }
        }

    }

    /**
     * Writes the strings of data one by one as UTF-8 bytes to the TX characteristic, starting at
     * mNusRxDataIdx. firstOrError takes the current connection once. After each successful write,
     * the index advances and the method calls itself, so {"C32=X", "\r"} writes the first string,
     * then the second, then calls success. A failed write reports the element at the current
     * index, and callbackContext may be null. It bypasses the queue, so its writes can interleave
     * with those of the poll.
     */
    @SuppressLint("CheckResult")
    public void NusWriteData(String[] data, CallbackContext callbackContext) throws UnsupportedEncodingException {

        Log.d(TAG, "send data <TX> : " + data[mNusRxDataIdx] + "(" + HelperClass.bytesToHex(data[mNusRxDataIdx].getBytes(StandardCharsets.UTF_8)) + ")");
        mConnectionObservable
                .firstOrError()
                .flatMap(rxBleConnection -> rxBleConnection
                        .writeCharacteristic(BLE_PIPETTE_NUS_TX_UUID, data[mNusRxDataIdx].getBytes(StandardCharsets.UTF_8))
                )
                .subscribe(
                        bytes -> {
                            if (mNusRxDataIdx < data.length - 1) {
                                mNusRxDataIdx += 1;
                                NusWriteData(data, callbackContext);
                            } else {
                                if (callbackContext != null) {
                                    callbackContext.success();
                                }

                            }

                        },
                        throwable -> {
                            if (callbackContext != null) {
                                callbackContext.error("CAN'T WRITE " + data[mNusRxDataIdx]);
                            }

                        }
                );


    }

    public void getPipetteStatus(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        System.out.print("get pipette status...");
        // Wraps the status text held by mPipetteMode with a prefix.
        callbackContext.success("Pipette status: " + mPipetteMode.mPipetteStatusJsonStr.getPipetteStaus());

    }

    public void Undo(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        System.out.print("Undo...");
        mPipetteMode.undoAction(args, callbackContext);
    }

    public void getPipetteStatusAndReset(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        System.out.print("get pipette status reset...");
        // Reports mJsonStatus with a prefix; this method itself changes nothing.
        callbackContext.success("Pipette status and reset: " + mPipetteMode.mJsonStatus);
    }

    /**
     * Arguments 1 to 8 are volume, aliquot, aspirate and dispense speeds, aspirate and dispense
     * texts, and two mix values. All must be present, volume and both texts non-empty, and both
     * speeds non-zero; otherwise the callback gets "argument missing". Aliquot and the mix values
     * may be zero. optInt returns 0 for a non-numeric value, so such a speed is rejected too.
     */
    public void setMultiDispenseMode(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "setMultiDispenseMode....");
        String volume, aspirateText, dispenseText;
        int aliquot, aspirateSpeed, dispenseSpeed, mix1, mix2;

        if (!args.isNull(1) && !args.isNull(2) && !args.isNull(3) && !args.isNull(4) && !args.isNull(5) && !args.isNull(6)
                && !args.isNull(7) && !args.isNull(8)) {
            volume = args.optString(1);
            aliquot = args.optInt(2);
            aspirateSpeed = args.optInt(3);
            dispenseSpeed = args.optInt(4);
            aspirateText = args.optString(5);
            dispenseText = args.optString(6);
            mix1 = args.optInt(7);
            mix2 = args.optInt(8);

            if (volume.length() != 0) {
                if (aspirateSpeed != 0) {
                    if (dispenseSpeed != 0) {
                        if (aspirateText.length() != 0) {
                            if (dispenseText.length() != 0) {

                                Log.d(TAG, "volume = " + volume);
                                Log.d(TAG, "aliquot = " + aliquot);
                                Log.d(TAG, "aspirateSpeed = " + aspirateSpeed);
                                Log.d(TAG, "dispenseSpeed = " + dispenseSpeed);
                                Log.d(TAG, "aspirateText = " + aspirateText);
                                Log.d(TAG, "dispenseText = " + dispenseText);
                                Log.d(TAG, "mix1 = " + mix1);
                                Log.d(TAG, "mix2 = " + mix2);
                                mPipetteMode.initMultidispenseMode(volume, aliquot, aspirateSpeed, dispenseSpeed, aspirateText, dispenseText, mix1, mix2);
                                mPipetteMode.startMultidispenseMode(callbackContext);

                            } else {
                                callbackContext.error("argument missing");
                            }
                        } else {
                            callbackContext.error("argument missing");
                        }


                    } else {
                        callbackContext.error("argument missing");
                    }
                } else {
                    callbackContext.error("argument missing");
                }

            } else {
                callbackContext.error("argument missing");
            }


        } else {
            callbackContext.error("argument missing");
        }
    }

    @SuppressLint("CheckResult")
    public void setPIPETMode(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "setPIPETMode....");
        String volume, aspirateText, dispenseText;
        int aspirateSpeed, dispenseSpeed, mix1, mix2;

        if (!args.isNull(1) && !args.isNull(2) && !args.isNull(3) && !args.isNull(4) && !args.isNull(5)
                && !args.isNull(6) && !args.isNull(7)) {
            volume = args.optString(1);
            aspirateSpeed = args.optInt(2);
            dispenseSpeed = args.optInt(3);
            aspirateText = args.optString(4);
            dispenseText = args.optString(5);
            mix1 = args.optInt(6);
            mix2 = args.optInt(7);

            if (volume.length() != 0) {
                if (aspirateSpeed != 0) {
                    if (dispenseSpeed != 0) {
                        if (aspirateText.length() != 0) {
                            if (dispenseText.length() != 0) {

                                Log.d(TAG, "volume = " + volume);
                                Log.d(TAG, "aspirateSpeed = " + aspirateSpeed);
                                Log.d(TAG, "dispenseSpeed = " + dispenseSpeed);
                                Log.d(TAG, "aspirateText = " + aspirateText);
                                Log.d(TAG, "dispenseText = " + dispenseText);
                                Log.d(TAG, "mix1 = " + mix1);
                                Log.d(TAG, "mix2 = " + mix2);


                                mPipetteMode.initPipetteMode(volume, aspirateSpeed, dispenseSpeed, aspirateText, dispenseText, mix1, mix2);
                                mPipetteMode.startPipetteMode(callbackContext);

                            } else {
                                callbackContext.error("argument missing");
                            }
                        } else {
                            callbackContext.error("argument missing");
                        }


                    } else {
                        callbackContext.error("argument missing");
                    }
                } else {
                    callbackContext.error("argument missing");
                }

            } else {
                callbackContext.error("argument missing");
            }


        } else {
            callbackContext.error("argument missing");
        }
    }

    ////////////////////////////////////////
    public void resetAPIQueue(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "resetAPIQueue ...");
        callbackContext.success("ok");

    }

    /**
     * Same teardown as an unexpected disconnection, but nothing is reported to the connection
     * callback. Disposing the subscriptions releases the RxAndroidBle connection, which
     * disconnects once nothing is subscribed.
     */
    public void close(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "disconnect ...");
        stopNusCommandTimer();
        mPipetteOperationSyncList.clear();
        if (mFreescalUpdater != null) {
            mFreescalUpdater.clearConnection();
        }
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
        }
        if (mConnectionObservable != null) {
            mConnectionObservable = null;
        }

    }

    /**
     * Stops the poll so no queued command is written in between, then writes Z3U,1 without a
     * callback. The caller is answered only when a notification containing OK,Z3U, but not
     * OK,Z3U,2, arrives.
     */
    public void activateFreescaleBoot(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        mActivateBootCallback = callbackContext;
        stopNusCommandTimer();
        String BLE_Z3U_2_CMD[] = {"Z3U,1"};
        mNusRxDataIdx = 0;
        try {
            NusWriteData(BLE_Z3U_2_CMD, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    /**
     * Puts the instance in ACTIVATE_BOOTLOADER before writing, so a disconnection caused by the
     * command already counts as activation. When argument 1 is 1, the callback succeeds at once
     * and the command is still written. Otherwise success waits for an OK,Z3U,2 notification or a
     * disconnection. Old and other devices use different command texts and line endings.
     */
    public void activateBootloader(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        mConnectedState = PipetteState.ACTIVATE_BOOTLOADER;
        mActivateNordicBootCallbackContext = callbackContext;
        stopNusCommandTimer();
        String BLE_Z3U_2_CMD[] = new String[1];

        if (mOldDevice) {
            mOldDeviceFlag = true;
            if (args.getInt(1) == 1) {
                BLE_Z3U_2_CMD[0] = "Z3U,0\r";
                mActivateNordicBootCallbackContext.success();
            } else {
                BLE_Z3U_2_CMD[0] = "Z3U,2";

            }

            mNusRxDataIdx = 0;
            try {
                NusWriteData(BLE_Z3U_2_CMD, null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            mOldDeviceFlag = false;
            if (args.getInt(1) == 1) {
                BLE_Z3U_2_CMD[0] = "Z3U,1\r";
                mActivateNordicBootCallbackContext.success();
            } else {
                BLE_Z3U_2_CMD[0] = "Z3U,2\n";
            }
            mNusRxDataIdx = 0;
            try {
                NusWriteData(BLE_Z3U_2_CMD, null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Argument 0 is JSON with a manufacturerJSON member. Converting it to a string and parsing
     * again accepts it both as a nested object and as a JSON string, and a missing key throws
     * JSONException. When protocol_version equals the fixed value compared here, NONE is returned
     * without reading. Otherwise the model characteristic is read on the shared connection and
     * passed to HelperClass.keepCallback.
     */
    public void getPipetteModel(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "getPipetteModel ...");

        JSONObject mObject = new JSONObject(args.get(0).toString());
        JSONObject jObject = new JSONObject(mObject.get("manufacturerJSON").toString());

        if (jObject.get("protocol_version").toString().equals("13398")) {
            callbackContext.success("NONE");
        } else {

            Disposable disposable = mConnectionObservable
                    .flatMapSingle(rxBleConnection -> rxBleConnection.readCharacteristic(BLE_PIPETTE_MODEL_UUID))
                    .subscribe(
                            characteristicValue -> {
                                Log.d(TAG, "MODEL NUMBER = " + new String(characteristicValue));
                                HelperClass.keepCallback(callbackContext, new String(characteristicValue));

                            },
                            throwable -> {
                                Log.e(TAG, " MODEL NUMBER EROOR = " + throwable.toString());
                                callbackContext.error(throwable.toString());

                            }
                    );

            mCompositeDisposable.add(disposable);
        }

    }

    /**
     * Same flow as getPipetteModel, for the manufacturer name characteristic.
     */
    public void getManufacturer(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "getManufacturer ...");
        JSONObject mObject = new JSONObject(args.get(0).toString());
        JSONObject jObject = new JSONObject(mObject.get("manufacturerJSON").toString());

        if (jObject.get("protocol_version").toString().equals("13398")) {
            callbackContext.success("NONE");
        } else {

            Disposable disposable = mConnectionObservable
                    .flatMapSingle(rxBleConnection -> rxBleConnection.readCharacteristic(BLE_PIPETTE_MANUFACTURE_NAME_UUID))
                    .subscribe(
                            characteristicValue -> {

                                Log.d(TAG, "MANIFATURE NAME = " + new String(characteristicValue));
                                HelperClass.keepCallback(callbackContext, new String(characteristicValue));
                            },
                            throwable -> {
                                Log.e(TAG, " MANIFATURE NAME EROOR = " + throwable.toString());
                                callbackContext.error(throwable.toString());
                            }
                    );

            mCompositeDisposable.add(disposable);
        }

    }

    /**
     * The serial and the carriage return go out as two separate writes, bypassing the queue. The
     * callback succeeds once both writes complete, not when the pipette replies.
     */
    public void setSerialNumber(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        String serial = args.getString(1);
        String BLE_C32_CMD[] = {"C32=" + serial, "\r"};
        mNusRxDataIdx = 0;
        try {
            NusWriteData(BLE_C32_CMD, callbackContext);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a parameterless clock-read packet for the NORDIC target and queues it. The poll sends
     * it, and getDataFromAnswerMessage answers the callback with the raw payload.
     */
    public void getCurrentDate(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "getCurrentDate ...");

        JSONObject mObject = new JSONObject(args.get(0).toString());
        JSONObject jObject = new JSONObject(mObject.get("manufacturerJSON").toString());

        if (jObject.get("protocol_version").toString().equals("13398")) {
            callbackContext.success("NONE");
        } else {

            UnifiedProtocol Uproto = new UnifiedProtocol();
            String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CLK_GET_UNIX_TIME);
            Log.d(TAG, "CMD = " + CMD);


            PipetteNusOperation operation;
            operation = new PipetteNusOperation(callbackContext,
                    PipetteNusOperation.NusOperationCode.GET_CURRENT_DATE,
                    CMD.getBytes(StandardCharsets.UTF_8),
                    "getCurrentDate");

            if (operation != null) {
                mPipetteOperationSyncList.add(operation);
            }
        }

    }

    /**
     * Same queued flow with the service time command; the reply payload is returned as it is.
     */
    public void getTimeFromLastService(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "getTimeFromLastService ...");
        JSONObject mObject = new JSONObject(args.get(0).toString());
        JSONObject jObject = new JSONObject(mObject.get("manufacturerJSON").toString());

        if (jObject.get("protocol_version").toString().equals("13398")) {
            callbackContext.success("NONE");
        } else {

            UnifiedProtocol Uproto = new UnifiedProtocol();
            String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_GET_TIME);
            Log.d(TAG, "CMD = " + CMD);


            PipetteNusOperation operation;
            operation = new PipetteNusOperation(callbackContext,
                    PipetteNusOperation.NusOperationCode.GET_TIME_FROM_LAST_SERVICE,
                    CMD.getBytes(StandardCharsets.UTF_8),
                    "getTimeFromLastService");

            if (operation != null) {
                mPipetteOperationSyncList.add(operation);
            }
        }

    }

    /**
     * Argument 1 becomes the packet's parameter unchanged. The reply is matched through the text
     * of its answer data before the first "[".
     */
    public void setDateTime(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CLK_SET_UNIX_TIME, args.getString(1));
        Log.d(TAG, "CMD = " + CMD);


        PipetteNusOperation operation;
        operation = new PipetteNusOperation(callbackContext,
                PipetteNusOperation.NusOperationCode.SET_DATE_TIME,
                CMD.getBytes(StandardCharsets.UTF_8),
                "setDateTime");

        if (operation != null) {
            mPipetteOperationSyncList.add(operation);
        }

    }

    /**
     * Same command as getCurrentDate, but without the protocol_version check and under its own
     * operation code.
     */
    public void getDateTime(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CLK_GET_UNIX_TIME);
        Log.d(TAG, "CMD = " + CMD);


        PipetteNusOperation operation;
        operation = new PipetteNusOperation(callbackContext,
                PipetteNusOperation.NusOperationCode.GET_DATE_TIME,
                CMD.getBytes(StandardCharsets.UTF_8),
                "getDateTime");

        if (operation != null) {
            mPipetteOperationSyncList.add(operation);
        }

    }

    /**
     * Answers whose data contains this connection-mode command go to
     * mPipettingMode.connectedModeHdl rather than through the queue lookup.
     */
    public void setConnectedMode(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        UnifiedProtocol Uproto = new UnifiedProtocol();
        String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.MDE_CONNECTION_MODE, args.getString(1));
        Log.d(TAG, "CMD = " + CMD);


        PipetteNusOperation operation;
        operation = new PipetteNusOperation(callbackContext,
                PipetteNusOperation.NusOperationCode.SEND_CUSTOM_CONNECTED_MODE,
                CMD.getBytes(StandardCharsets.UTF_8),
                "setConnectedMode");

        if (operation != null) {
            mPipetteOperationSyncList.add(operation);
        }

    }

    /**
     * Argument 2 is the old-device flag for the updater. Argument 3 chooses between the file named
     * by argument 1 and the first .S19 file in the FIRMWARE folder of external storage. The file
     * is loaded as USB component data. On success, the state becomes LOADING_FIRMWARE_S19, which
     * routes all later notifications to the new FreescalUpdate. Load failures are reported on the
     * callback.
     */
    public void downloadFirmware(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        boolean oldDeviceFlag;
        // Gives log4j a root console appender; each call adds one more.
        BasicConfigurator.configure();
        oldDeviceFlag = args.getBoolean(2);

        final List<FirmwareData> firmwareDataset;
        try {

            ComponentType type = ComponentType.USB;
            File firmware;


            if (args.getBoolean(3)) {
                firmware = resolveFirmwareFile(new File(Environment.getExternalStorageDirectory() + "/FIRMWARE"),
                        args.getString(1));
            } else {


                File[] allFreescale = new File(Environment.getExternalStorageDirectory() + "/FIRMWARE").listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // The suffix match is case-sensitive, so .s19 files are not listed.
                        // listFiles returns files in no defined order, so with several matches the
                        // chosen one is not fixed.
                        return file.getPath().endsWith(".S19");
                    }
                });

                // listFiles returns null when the folder is missing or cannot be read.
                if (allFreescale == null || allFreescale.length == 0)
                    throw new DeviceAPIException("firmware must be NOT null");
                firmware = allFreescale[0];
                System.out.println("freescale = " + allFreescale[0]);
            }

            Log.i(TAG, "loading firmware from file...");

            firmwareDataset = FirmwareLoader.load(type, firmware);
            if (firmwareDataset == null) {
                throw new DeviceAPIException("Error while loading the firmware, please check the file");
            }
            mConnectedState = PipetteState.LOADING_FIRMWARE_S19;
            // The updater is given mCompositeDisposable, which disconnection and close dispose.
            mFreescalUpdater = new FreescalUpdate(oldDeviceFlag, mOldDevice, firmwareDataset, mConnectionObservable, callbackContext, mCompositeDisposable);


        } catch (DeviceAPIException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());

        }
    }

    /**
     * Resolves name against baseDir after canonicalizing both, which removes "." and ".." parts
     * and follows symbolic links. The result must start with the base path plus a separator. So
     * "fw/a.S19" passes, while "../a.S19" or a link leading outside the folder is rejected.
     */
    private static File resolveFirmwareFile(File baseDir, String name) throws DeviceAPIException {
        try {
            File base = baseDir.getCanonicalFile();
            File candidate = new File(base, name).getCanonicalFile();
            if (!candidate.getPath().startsWith(base.getPath() + File.separator)) {
                throw new DeviceAPIException("firmware file must be inside the FIRMWARE folder");
            }
            return candidate;
        } catch (IOException e) {
            throw new DeviceAPIException("firmware file path can not be resolved");
        }
    }

    /**
     * Queues the data-migration command; the generic RUN_MIGRATION case passes its answer through.
     */
    public void runDataMigration(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "runDataMigration ...");

        JSONObject mObject = new JSONObject(args.get(0).toString());
        JSONObject jObject = new JSONObject(mObject.get("manufacturerJSON").toString());

        if (jObject.get("protocol_version").toString().equals("13398")) {
            callbackContext.success("NONE");
        } else {

            UnifiedProtocol Uproto = new UnifiedProtocol();
            String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_M_DATA);
            Log.d(TAG, "CMD = " + CMD);


            PipetteNusOperation operation;
            operation = new PipetteNusOperation(callbackContext,
                    PipetteNusOperation.NusOperationCode.RUN_MIGRATION,
                    CMD.getBytes(StandardCharsets.UTF_8),
                    "runDataMigration");

            if (operation != null) {
                mPipetteOperationSyncList.add(operation);
            }
        }

    }

    /**
     * Integer codes sent to the JavaScript callback by the GET_PIPETTE_MODEL_TYPE answer.
     */
    public enum PipetteModeltype {

        SINGLE(0),
        MULTI_8(1),
        MULTI_12(2);

        private int mModelType;

        PipetteModeltype(int modelType) {
            mModelType = modelType;
        }

        public int getPipetteModeltype() {
            return mModelType;
        }
    }

    /**
     * Session state that decides notification routing and disconnection handling. It becomes
     * STATE_CONNECTED on connection, ACTIVATE_BOOTLOADER in activateBootloader, and
     * LOADING_FIRMWARE_S19 in downloadFirmware.
     */
    private enum PipetteState {
        STATE_CONNECTED,
        STATE_DISCONNECTED,
        ACTIVATE_BOOTLOADER,
        LOADING_FIRMWARE_S19
    }
}
