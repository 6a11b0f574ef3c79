/*
 * Runs a firmware update over a BLE connection as a fixed sequence of bootloader steps: enter boot
 * mode, erase, program each FirmwareData record, verify, then validate and reset.
 * updateStateMachine sends the command for the current FirmwareUpdateState, and the device's text
 * replies, passed to parseBootLoaderRSP, move the state forward and call updateStateMachine again.
 * Commands are string arrays written one element at a time by NusWriteCMD; records are escaped,
 * framed and split into chunks by sendNewFirmwareBin and written in order by sendS19DataLine.
 * Success or failure of the whole update is reported to the CallbackContext given to the
 * constructor.
 */
package velnotia.api.comm.mobile.plugin.firmwareUpdate;

import android.annotation.SuppressLint;
import android.util.Log;

import com.polidea.rxandroidble2.RxBleConnection;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.model.PipetmanCommand;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.FirmwareData;
import com.ralmevio.velnotia.device.internal.tools.helper.FirmwareDataHelper;

import velnotia.api.comm.mobile.plugin.helper.HelperClass;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;

public class FreescalUpdate {

    private static final String TAG = "FreescalUpdate";

    /**
     * Write characteristic for every command and firmware chunk; the constructor replaces this
     * default with one of two UUIDs chosen by oldDevice.
     */
    private UUID BLE_PIPETTE_NUS_TX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Chunks of the framed record currently being programmed, written in order by sendS19DataLine
     * using mchunkS19LineIdx.
     */
    List<byte[]> chunksS19Line;
    private Observable<RxBleConnection> mConnectionObservable;
    private CallbackContext mCallbackcontext;
    /**
     * Index into mFirmwareDataset of the record being programmed; reset to 0 on entering
     * SEND_NEW_FIRMWARE.
     */
    private int mFirmwareDatasetIdx;
    private int mchunkS19LineIdx;
    private List<FirmwareData> mFirmwareDataset;
    private CompositeDisposable mCompositeDisposable;
    private FirmwareUpdateState mUpdateState = FirmwareUpdateState.STAND_BY;
    /**
     * Position in the array NusWriteCMD is sending; each caller sets it to 0 first because one
     * field serves every command.
     */
    private int mNusRxDataIdx = 0;
    /**
     * Reply text accumulated across calls to parseBootLoaderRSP until an expected token is found
     * and the buffer is cleared.
     */
    private String mbootLoaderRsp = "";
    private  boolean mOldDevice=false;
    /**
     * Chooses the boot-mode command suffix, ",0" when true and ",1" when false; it becomes true
     * after five unanswered ",1" attempts.
     */
    private  boolean mOldDeviceFlag=false;

    int ERASE_OK=0;

    /**
     * Retry counters for the boot-mode command, nbtry for the ",1" form and nbtry2 for the ",0"
     * form; nbtry is reused and reset to 0 by the erase step.
     */
    int nbtry=0;
    int nbtry2=0;

    /**
     * States after STAND_BY run in declaration order, each sending its own command from
     * updateStateMachine.
     */
    public enum FirmwareUpdateState {
        STAND_BY,
        PASS_TO_BOOT_MODE,
        ERASE_FIRMWARE,
        SEND_NEW_FIRMWARE,
        VERIFY_FIRMWARE,
        VALIDATE_RESET
    };

    /**
     * Starting in PASS_TO_BOOT_MODE sends the first boot command right away, so the connection
     * observable and the disposable must be usable before construction.
     */
    public FreescalUpdate(boolean old,boolean oldDevice,List<FirmwareData> firmwareDataset, Observable<RxBleConnection> connexion, CallbackContext context,CompositeDisposable disposable) {
        mOldDeviceFlag=old;
        mOldDevice=oldDevice;
        if(mOldDevice==true) BLE_PIPETTE_NUS_TX_UUID = UUID.fromString("6f400002-b5a3-f393-e0a9-e50e24dcca9f");
        else BLE_PIPETTE_NUS_TX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        mCompositeDisposable=disposable;
        mFirmwareDataset=firmwareDataset;
        mConnectionObservable=connexion;
        mCallbackcontext=context;
        mUpdateState = FreescalUpdate.FirmwareUpdateState.PASS_TO_BOOT_MODE;
        updateStateMachine();
    }

    public void clearConnection() {
        if (mCompositeDisposable!=null) {
            // Disposing cancels pending writes; a disposed CompositeDisposable also disposes
            // anything added later, so further writes through this object are cancelled too.
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
        }
    }

    /**
     * Writes cmd[mNusRxDataIdx] and, once that write completes, advances the index and calls
     * itself, so the elements go out one by one in order; e.g. {command, "\r"} is two writes with
     * the carriage return last.
     */
    public void NusWriteCMD(String[] cmd, CallbackContext callbackContext) throws UnsupportedEncodingException {
        Log.d(TAG, " ch : " + BLE_PIPETTE_NUS_TX_UUID.toString() + " - send data <TX> : " + cmd[mNusRxDataIdx] + "(" + HelperClass.bytesToHex(cmd[mNusRxDataIdx].getBytes("UTF-8")) + ")");
        Disposable disposable = mConnectionObservable.firstOrError()
                    .flatMap(rxBleConnection ->
                            rxBleConnection.writeCharacteristic(BLE_PIPETTE_NUS_TX_UUID, cmd[mNusRxDataIdx].getBytes("UTF-8")))
                    .subscribe(
                            bytes -> {
                                if (mNusRxDataIdx < cmd.length-1) {
                                    mNusRxDataIdx++;
                                    NusWriteCMD(cmd, callbackContext);
                                } else {
                                    if (mUpdateState== FirmwareUpdateState.PASS_TO_BOOT_MODE) Log.d(TAG, "PASS TO BOOT MODE SEND  <OK>");
                                    if (mUpdateState ==FirmwareUpdateState.ERASE_FIRMWARE) Log.d(TAG, "ERASE FIRMWARE SEND  <OK>");
                                    if (mUpdateState== FirmwareUpdateState.VERIFY_FIRMWARE) Log.d(TAG, "VERIFY FIRMWARE SEND <OK>");

                                    // Reached only after the last element; calls from within this
                                    // class pass null, so their progress is driven by device
                                    // replies rather than by this callback.
                                    if (callbackContext != null) callbackContext.success();
                                }
                            },
                            throwable -> {
                                // With no callback given, a failed write is reported only in
                                // VERIFY_FIRMWARE or VALIDATE_RESET; in the boot and erase states
                                // it is not reported here and the retry timers resend.
                                if (callbackContext != null) {
                                    callbackContext.error("CAN'T WRITE "+ cmd[mNusRxDataIdx]);
                                } else if (mUpdateState == FirmwareUpdateState.VERIFY_FIRMWARE || mUpdateState == FirmwareUpdateState.VALIDATE_RESET) {
                                    mCallbackcontext.error("CAN'T WRITE "+ cmd[mNusRxDataIdx]);
                                }
                            }
                    );
        // Registered so clearConnection can cancel the write.
        mCompositeDisposable.add(disposable);
    }

    public void parseBootLoaderRSP(String rsp){
        // Appending lets a token split across several calls still match against the whole buffer.
        mbootLoaderRsp+=rsp;
        Log.d("FreescalUpdate","** ** bootloader message = "+mbootLoaderRsp);
        // An ERR ends the update only outside the boot and erase states; in those two the retry
        // timers keep resending instead.
        if(mbootLoaderRsp.contains("ERR") && mUpdateState!= FreescalUpdate.FirmwareUpdateState.PASS_TO_BOOT_MODE && mUpdateState!= FreescalUpdate.FirmwareUpdateState.ERASE_FIRMWARE){
            mbootLoaderRsp="";
            mCallbackcontext.error("Failed");
        }
        else
        {
            switch (mUpdateState)
            {
                case STAND_BY:
                    break;
                case PASS_TO_BOOT_MODE:
                    if (mbootLoaderRsp.contains("OK,Z3U")){
                        Log.d("FreescalUpdate","bootloader message = "+mbootLoaderRsp);
                        mbootLoaderRsp ="";
                        Log.d("FreescalUpdate", "PASS TO BOOT <OK>");
                        mUpdateState= FreescalUpdate.FirmwareUpdateState.ERASE_FIRMWARE;
                        // blockingSubscribe holds the calling thread for 12 seconds before the
                        // erase command is sent.
                        Observable<Long> timer = Observable.timer(12, TimeUnit.SECONDS);
                        timer.blockingSubscribe(v -> updateStateMachine());
                    }
                    break;
                case ERASE_FIRMWARE:
                    if (mbootLoaderRsp .contains("OK,Z3E")){
                        Log.d("FreescalUpdate","bootloader message = "+mbootLoaderRsp);
                        mbootLoaderRsp ="";
                        ERASE_OK=1;
                        Log.d("FreescalUpdate", "ERASE FIRMWARE <OK>");
                        mUpdateState= FreescalUpdate.FirmwareUpdateState.SEND_NEW_FIRMWARE;
                        updateStateMachine();
                    }
                    break;
                case SEND_NEW_FIRMWARE:
                    if (mbootLoaderRsp .contains("OK,Z3P")){
                        Log.d("FreescalUpdate","bootloader message = "+mbootLoaderRsp);
                        Log.d("FreescalUpdate", "SEND DATA OK <OK>");
                        // With three records, the OK replies after indices 0 and 1 program the
                        // next record, and the one after index 2 moves on to verification.
                        if(mFirmwareDatasetIdx < mFirmwareDataset.size() -1){
                            mFirmwareDatasetIdx++;
                            sendNewFirmwareBin();
                        }
                        else if (mUpdateState== FreescalUpdate.FirmwareUpdateState.SEND_NEW_FIRMWARE)
                        {
                            Log.d("FreescalUpdate", "SEND NEW FIRMWARE  FIN <OK>");
                            mUpdateState= FreescalUpdate.FirmwareUpdateState.VERIFY_FIRMWARE;
                            updateStateMachine();
                        }
                        mbootLoaderRsp ="";
                    }
                    break;
                case VERIFY_FIRMWARE:
                    // equals, not contains, so any text left in the buffer besides the token keeps
                    // this step from matching.
                    if (mbootLoaderRsp .equals("OK,Z3V")){
                        Log.d("FreescalUpdate","bootloader message = "+mbootLoaderRsp);
                        Log.d("FreescalUpdate", "VERIFY FIRMWARE <OK>");
                        mbootLoaderRsp="";
                        mUpdateState= FreescalUpdate.FirmwareUpdateState.VALIDATE_RESET;
                        updateStateMachine();
                    }
                    break;
                case VALIDATE_RESET:
                    if (mbootLoaderRsp .equals("OK,Z3Q")){
                        Log.d("FreescalUpdate","bootloader message = "+mbootLoaderRsp);
                        Log.d("FreescalUpdate", "VALIDATE FIRMWARE <OK>");
                        mbootLoaderRsp="";
                        // The update ends here; no further command is sent.
                        mCallbackcontext.success("FREESCALE OK");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("CheckResult")
    private void updateStateMachine(){

        switch (mUpdateState){
            case STAND_BY:
                break;
            case PASS_TO_BOOT_MODE:
                nbtry2=0;
                Log.d("FreescalUpdate","PASS TO BOOT");
                // Old form: one send now, then one every 500 ms while still in this state; nbtry2
                // goes from 1 to 5, the fifth send reports failure, and takeWhile then stops the
                // interval.
                if(mOldDeviceFlag==true){
                    final String[] BLE_Z3U_1_CMD = new String[]{PipetmanCommand.BSL_ACTIVATION.getCommand()+ ",0" , "\r"};
                    mNusRxDataIdx = 0;
                    try {
                        NusWriteCMD(BLE_Z3U_1_CMD, null);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    nbtry2++;
                    // This subscription is not added to mCompositeDisposable, so clearConnection
                    // does not stop it; only the takeWhile condition ends it.
                    Observable<Long> interval = Observable.interval(500, TimeUnit.MILLISECONDS);
                    interval.takeWhile(tick -> nbtry2<5).subscribe(v -> {
                        // Once a reply has moved the state on, the counter is pushed past 5 so the
                        // interval ends at its next tick.
                        if(mUpdateState== FreescalUpdate.FirmwareUpdateState.PASS_TO_BOOT_MODE) {
                            nbtry2++;
                            Log.d("FreescalUpdate","PASS TO BOOT ( TRY : "+nbtry2+")");
                            mNusRxDataIdx = 0;
                            try {
                                NusWriteCMD(BLE_Z3U_1_CMD, null);
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            if(nbtry2==5) {
                                Log.d("FreescalUpdate","PASS TO BOOT FAILED IN TRY : "+nbtry2);
                                mCallbackcontext.error("Z3U,1 Failed");
                            }
                        }
                        else nbtry2=6;
                    });
                }
                else {
                    final String[] BLE_Z3U_1_CMD = new String[]{PipetmanCommand.BSL_ACTIVATION.getCommand()+ ",1" , "\r"};
                    mNusRxDataIdx = 0;
                    try {
                        NusWriteCMD(BLE_Z3U_1_CMD, null);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // New form follows the same 500 ms pattern with nbtry; the fifth send with no
                    // reply switches to the old form and re-enters this state.
                    nbtry++;
                    Observable<Long> interval = Observable.interval(500, TimeUnit.MILLISECONDS);
                    interval.takeWhile(tick -> nbtry<5).subscribe(v -> {
                        if(mUpdateState== FreescalUpdate.FirmwareUpdateState.PASS_TO_BOOT_MODE) {
                            nbtry++;
                            Log.d("FreescalUpdate","PASS TO BOOT ( TRY : "+nbtry+")");
                            mNusRxDataIdx = 0;
                            try {
                                NusWriteCMD(BLE_Z3U_1_CMD, null);
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            if(nbtry==5) {
                                // Setting 6 makes takeWhile end this interval before the old-form
                                // sequence starts its own.
                                nbtry=6;
                                Log.d("FreescalUpdate","PASS TO BOOT FAILED IN TRY : "+nbtry);
                                // retry the boot-mode switch with the old device command
                                mOldDeviceFlag=true;
                                mUpdateState= FreescalUpdate.FirmwareUpdateState.PASS_TO_BOOT_MODE;
                                updateStateMachine();
                            }
                        }
                        else nbtry=6;
                    });
                }
                break;
            case ERASE_FIRMWARE:
                // Erase resends every 6 seconds: nbtry goes from 1 to 4, and the fourth send
                // without an OK,Z3E reply reports failure.
                nbtry=0;
                Log.d("FreescalUpdate","ERASE FIRMWARE ( TRY : "+nbtry+")");
                final String[] BLE_Z3E_1_CMD = new String[]{PipetmanCommand.ERASE.getCommand() + ",1", "\r"};
                mNusRxDataIdx = 0;
                try {NusWriteCMD(BLE_Z3E_1_CMD, null);} catch (UnsupportedEncodingException e) {e.printStackTrace();}
                nbtry++;
                Observable<Long> interval = Observable.interval(6, TimeUnit.SECONDS);
                interval.takeWhile(tick -> nbtry<4).subscribe(v -> {


                    if(mUpdateState== FreescalUpdate.FirmwareUpdateState.ERASE_FIRMWARE) {
                        nbtry++;
                        Log.d("FreescalUpdate","ERASE FIRMWARE ( TRY : "+nbtry+")");
                        mNusRxDataIdx = 0;
                        try {
                            NusWriteCMD(BLE_Z3E_1_CMD, null);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        if(nbtry==4) {
                            mCallbackcontext.error("Z3E,1 Failed");

                        }

                    }
                    else nbtry=5;
                });

                break;
            case SEND_NEW_FIRMWARE:
                Log.d("FreescalUpdate","programming firmware...");
                // Programming always starts from the first record; later records are sent from
                // parseBootLoaderRSP.
                mFirmwareDatasetIdx = 0;
                sendNewFirmwareBin();
                break;
            case VERIFY_FIRMWARE:
                Log.d("FreescalUpdate","VERIFY  FIRMWARE");
                // Verify and validate send once with no retry; a write failure reaches
                // mCallbackcontext through NusWriteCMD's state check.
                final String[] BLE_Z3V_1_CMD = new String[]{PipetmanCommand.VERIFY.getCommand() + ",1", "\r"};
                mNusRxDataIdx = 0;
                try {NusWriteCMD(BLE_Z3V_1_CMD, null);	} catch (UnsupportedEncodingException e) {e.printStackTrace();}
                break;
            case VALIDATE_RESET:
                Log.d("FreescalUpdate","VALIDATE AND RESET");
                final String[] BLE_Z3Q_1_CMD = new String[]{PipetmanCommand.END.getCommand() + ",1", "\r"};
                mNusRxDataIdx = 0;
                try {	NusWriteCMD(BLE_Z3Q_1_CMD, null);	} catch (UnsupportedEncodingException e) {e.printStackTrace();}
                break;
        }

    }



    @SuppressLint("CheckResult")
    private void sendNewFirmwareBin(){
        // Builds one frame from the current record: the PROGRAM command with ",1", a comma, the
        // escaped record bytes and a final "\r"; it then sends "Z3P,1" and, once that write
        // completes, the frame's chunks.
        byte[] f = null;
        final String cmdProgram = PipetmanCommand.PROGRAM.getCommand() + ",1";
        try
        {

            f = FirmwareDataHelper.toBytes(mFirmwareDataset.get(mFirmwareDatasetIdx));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(cmdProgram.getBytes());
            baos.write(",".getBytes());
            // escape ESC (27) and CR (13) bytes of the payload
            ByteArrayOutputStream new_data = new ByteArrayOutputStream();
            // Byte 27 becomes 27,7 and byte 13 becomes 27,8, so the closing 13 is the only raw 13
            // in the frame; e.g. {1, 13, 27} becomes {1, 27, 8, 27, 7}.
            for (int count=0; count<f.length; count++)
            {
                if (f[count]==27)
                {
                    new_data.write(27);
                    new_data.write(7);
                }
                else if (f[count]==13)
                {
                    new_data.write(27);
                    new_data.write(8);
                }
                else new_data.write(f[count]);
            }
            f=new_data.toByteArray();
            baos.write(f);
            baos.write("\r".getBytes());
            f=baos.toByteArray();


            Log.d(TAG, "data : " + HelperClass.bytesToHex(f));
            chunksS19Line = HelperClass.chunkBinaryData(f);

            for(int i=0;i<chunksS19Line.size();i++){
                Log.d(TAG, "chunk <" + i + "> = " + HelperClass.bytesToHex(chunksS19Line.get(i)));
            }
            mConnectionObservable.firstOrError()
                    .flatMap(rxBleConnection ->
                            rxBleConnection.writeCharacteristic(BLE_PIPETTE_NUS_TX_UUID, ("Z3P,1".getBytes("UTF-8"))))
                    .subscribe(
                            bytes -> {
                                Log.d(TAG, " start programming firmware ... ");
                                mchunkS19LineIdx = 0;
                                sendS19DataLine();

                            },
                            throwable -> {
                                mCallbackcontext.error("CAN'T WRITE Z3P,1");
                            }
                    );
        }
        catch (Throwable e)
        {
            // A failure while building or sending the frame is only printed; mCallbackcontext is
            // not told and the state stays SEND_NEW_FIRMWARE.
            try {
                throw new DeviceAPIException(String.format("sending a PROGRAM request failed : reason=(%s)", e.getMessage()));
            } catch (DeviceAPIException e1) {
                e1.printStackTrace();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void sendS19DataLine() {
        // Each chunk is written only after the previous write completes; after the last one the
        // end marker is sent.
        mConnectionObservable.firstOrError()
                .flatMap(rxBleConnection ->
                        rxBleConnection.writeCharacteristic(BLE_PIPETTE_NUS_TX_UUID, chunksS19Line.get(mchunkS19LineIdx)))
                .subscribe(
                        bytes -> {
                            if (mchunkS19LineIdx < chunksS19Line.size() - 1) {
                                mchunkS19LineIdx++;
                                sendS19DataLine();
                            } else {
                                startS19dataLineSendEnd();
                            }
                        },
                        throwable -> {
                            mCallbackcontext.error("CAN'T WRITE firmware chunk");
                        }
                );
    }

    @SuppressLint("CheckResult")
    public void startS19dataLineSendEnd() {
        // Writes "FIN" and ignores both outcomes; the next step waits for the OK,Z3P reply handled
        // in parseBootLoaderRSP.
        mConnectionObservable.firstOrError()
                .flatMap(rxBleConnection ->
                        rxBleConnection.writeCharacteristic(BLE_PIPETTE_NUS_TX_UUID, ("FIN".getBytes("UTF-8"))))
                .subscribe(
                        bytes -> {
                        },
                        throwable -> {
                        }
                );

    }
}
