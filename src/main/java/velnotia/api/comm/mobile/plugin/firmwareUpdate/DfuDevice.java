/*
 * Runs a firmware update on one Bluetooth LE device. Commands go to a control-point
 * characteristic, and the image size, init packet and image data go to a packet characteristic.
 * The device answers with notifications on the control point. DfuDeviceConnect opens a shared
 * connection and subscribes to those notifications; after that, updateFirmware or
 * sendImageSizeToDFU start writing. Progress lives in mDfuState, which either a write callback or
 * rcvCtrlDfuNotification advances, and the final update result is reported when the link drops.
 * Every subscription goes into mCompositeDisposable, which close disposes.
 */
package velnotia.api.comm.mobile.plugin.firmwareUpdate;

import android.annotation.SuppressLint;
import android.util.Log;

import com.jakewharton.rx.ReplayingShare;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.ralmevio.velnotia.device.internal.model.dfu.ble.DFUOperationCode;
import com.ralmevio.velnotia.device.internal.model.dfu.ble.DFUStatus;
import com.ralmevio.velnotia.device.internal.model.dfu.ble.DFUUpdateMode;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.CRCHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.IntegerHelper;

import velnotia.api.comm.mobile.plugin.helper.HelperClass;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.apache.log4j.BasicConfigurator;
import org.json.JSONException;
import org.json.JSONObject;

public class DfuDevice {

	private final static String TAG = "DFUMode";

	/**
	 * Commands are written here, and DfuDeviceConnect enables notifications here, so every device
	 * response and packet-receipt report arrives on this characteristic.
	 */
	private  final static UUID BLE_DFU_CTRL_PT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	/**
	 * Data characteristic: image-size bytes, the init packet and the image blocks are written
	 * here, never commands.
	 */
	private  final static UUID BLE_DFU_PKT_PT_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	/**
	 * Holds every subscription this object makes, from the constructor's state watcher to each
	 * single write, so one close call cancels them all.
	 */
	public CompositeDisposable mCompositeDisposable;
	/**
	 * Shared step marker, read and advanced both by DfuStateMachine and by rcvCtrlDfuNotification;
	 * DFU_INIT is also reset by updateFirmware before a run.
	 */
	private DfuState mDfuState = DfuState.DFU_INIT;

	public RxBleDevice mRxBleDevice;
	/**
	 * Created only in DfuDeviceConnect, so that method must run before any write here, or every
	 * write path fails on a null observable.
	 */
	private Observable<RxBleConnection> mConnectionObservable;
	private PublishSubject<Boolean> mDisconnectTriggerSubject;
	/**
	 * Cordova callbacks for connection state, the full update and the standalone size step; each
	 * is replaced on the next call of the matching public method.
	 */
	public CallbackContext mConnectionCallbackContext;
	public CallbackContext mUpdateCallbackContext;
	public CallbackContext mSetImageSizeCallbackContext;
	/**
	 * Chooses which of the three size fields carries the image length and forms the second byte of
	 * the START_DFU command; both public entry points set APPLICATION.
	 */
	private DFUUpdateMode mode;
	/**
	 * Opcode the next response must echo in its second byte; a 3-byte response for any other
	 * opcode leaves status null and counts as failure.
	 */
	private DFUOperationCode m_code;
	/**
	 * Must be set by the caller before updateFirmware, since the size step reads its length and
	 * the init step takes its CRC.
	 */
	public byte[] image;
	/**
	 * Blocks and cursor shared between the DFU_UPLOAD_IMAGE step and the recursive sendimage
	 * chain.
	 */
	List<byte[]> imageBlocks;
	int imageIDX = 0;
	int numberOfPacketsBeforeNotification = 150;

	/**
	 * DFU_NONE marks the standalone size-set path started by sendImageSizeToDFU, so its response
	 * is routed to that path's callback rather than the update state machine.
	 */
	private enum DfuState {
		DFU_INIT,
		DFU_INIT_PKT_HANDLE,
		DFU_IMAGE_SIZE_SET,
		DFU_DATA_PKT_HANDLE,
		DFU_INIT_PKT_START,
		DFU_INIT_PKT_COMPLETE,
		DFU_SEND_NB_PKT,
		DFU_INIT_FIRMWARE_UPLOAD,
		DFU_UPLOAD_IMAGE,
		DFU_IMAGE_VALIDATE,
		DFU_IMAGE_ACTIVATE,
		DFU_SYS_RESET,
		DFU_DONE,
		DFU_NONE
	}

	/**
	 * Subscribes to connection-state changes at construction, so state callbacks flow even before
	 * DfuDeviceConnect, and only stop when close disposes the composite.
	 */
	public DfuDevice(RxBleDevice device) {
		mRxBleDevice = device;
		mCompositeDisposable = new CompositeDisposable();
		final Disposable disposable = mRxBleDevice.observeConnectionStateChanges()
				.doOnError((error) -> {
					Log.d(TAG, error.toString());
				})
				.subscribe(
						this::onConnectionStateChange,
						throwable -> {
							Log.d(TAG, throwable.getMessage());
						}
				);
		mCompositeDisposable.add(disposable);
	}

	/**
	 * setKeepCallback(true) lets Cordova deliver further results to the same callback, which lets
	 * the connected and disconnected events share one context; a null context is skipped silently.
	 */
	private void keepCallback(CallbackContext callbackContext, JSONObject message)
	{
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
		pluginResult.setKeepCallback(true); // Keep callback
		if(callbackContext != null)
			callbackContext.sendPluginResult(pluginResult);
	}

	/**
	 * Reports a write failure through the update callback only; mDfuState is left unchanged, so
	 * the run stops where it failed.
	 */
	private void failUpdate(Throwable throwable) {
		Log.d(TAG, "dfu write error: " + throwable);
		if (mUpdateCallbackContext != null)
			mUpdateCallbackContext.error("dfu write error");
	}


	/**
	 * establishConnection(false) connects directly instead of waiting for auto-connect;
	 * ReplayingShare shares one connection and replays it to later subscribers, so each
	 * firstOrError write reuses the open link while the notification subscription keeps it alive.
	 */
	private Observable<RxBleConnection> prepareConnectionObservable() {
		return mRxBleDevice
				.establishConnection(false)
				.takeUntil(mDisconnectTriggerSubject)
				.compose(ReplayingShare.instance());
	}

	/**
	 * Maps CONNECTED to state 2 and DISCONNECTED to state 0; CONNECTING and DISCONNECTING send
	 * nothing.
	 */
	private void onConnectionStateChange(final RxBleConnection.RxBleConnectionState newState) throws JSONException {
		JSONObject result = new JSONObject();
		Log.d(TAG, "CONNECTION  STATE " + newState);

		if (newState.equals(RxBleConnection.RxBleConnectionState.CONNECTED)) {
			result.put("state", 2);
			keepCallback(mConnectionCallbackContext, result);
		} else if (newState.equals(RxBleConnection.RxBleConnectionState.DISCONNECTED)) {
			result.put("state", 0);
			keepCallback(mConnectionCallbackContext, result);
			if (mUpdateCallbackContext != null) {
				// DFU_IMAGE_ACTIVATE counts as success too, so a disconnect that arrives before
				// the activate write's callback has set DFU_DONE still reports "ok"; any earlier
				// state reports "dfu disconnect".
				if(mDfuState == DfuState.DFU_DONE || mDfuState == DfuState.DFU_IMAGE_ACTIVATE) {
					mUpdateCallbackContext.success("ok");
				} else {
					mUpdateCallbackContext.error("dfu disconnect");
				}
			}
		}
	}

	/**
	 * Sends a single ACTIVATE_AND_RESET byte to end the standalone size-set path; its outcome is
	 * only logged.
	 */
	private void resteDFU() {
		byte[] Reset = {
				DFUOperationCode.ACTIVATE_AND_RESET.getCode()
		};
		Log.i(TAG, "sending Activate and Reset request : " + ByteHelper.toHexString(Reset));

		final Disposable disposable = mConnectionObservable.firstOrError()
				.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
						Reset))
				.subscribe(
						characteristicValue -> {
							System.out.println("DFU RESET OK");
						},
						throwable -> {
						}
				);
		mCompositeDisposable.add(disposable);
	}

	/**
	 * Setting DFU_NONE and m_code before the write routes the device's START_DFU response, which
	 * follows the size bytes, to the DFU_NONE branch of rcvCtrlDfuNotification.
	 */
	private void sendImageSize(byte[] imgize) {

		Log.i(TAG, "sending imageSize " + ByteHelper.toHexString(imgize));
		mDfuState = DfuState.DFU_NONE;
		m_code = DFUOperationCode.START_DFU;
		final Disposable disposable = mConnectionObservable.firstOrError()
				.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_PKT_PT_UUID,
						imgize))
				.subscribe(
						characteristicValue -> {
							System.out.println("DFU_IMAGE_SIZE_SET  OK");
						},
						throwable -> {
						}
				);
		mCompositeDisposable.add(disposable);
	}

	/**
	 * Standalone two-write sequence: the size bytes go out only after the START_DFU write
	 * succeeds, and the result arrives later through mSetImageSizeCallbackContext, not from this
	 * call.
	 */
	public void sendImageSizeToDFU(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		/* send START_DFU to the control point, then the image size to the packet characteristic */
		mSetImageSizeCallbackContext =  callbackContext;
		// Argument 1 is a hex string sent unchanged as the size payload, so the caller must
		// already lay out the bytes as getImageSize would.
		byte[] imageSize = HelperClass.hexToBytes(args.getString(1));
		mode = DFUUpdateMode.APPLICATION;

		byte[] startDFU = {
				DFUOperationCode.START_DFU.getCode(),
				mode.getCode()
		};
		Log.i(TAG, "sending start DFU : " + ByteHelper.toHexString(startDFU));
		System.out.println("sending start DFU : " + ByteHelper.toHexString(startDFU));


		final Disposable disposable = mConnectionObservable.firstOrError()
				.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
						startDFU))
				.subscribe(
						characteristicValue -> {
							System.out.println("DFU_INIT OK");
							sendImageSize(imageSize);
						},
						throwable -> {
						}
				);
		mCompositeDisposable.add(disposable);
	}

	/**
	 * Each branch accepts a 3-byte response: RESPONSE_CODE, the opcode in m_code, then a status
	 * byte, which is masked with & 0xFF so a negative Java byte such as -1 reads as 255 for
	 * DFUStatus.forCode.
	 */
	private void rcvCtrlDfuNotification(byte[] bytes) throws IOException {
		DFUStatus status = null;
		Log.d(TAG, "DFU CTRL NOTIFICATION = " + HelperClass.bytesToHex(bytes));
		// Reports success or failure to the size-set caller and then sends activate-and-reset
		// either way; mDfuState stays DFU_NONE afterwards.
		if (mDfuState == DfuState.DFU_NONE) {
			if (bytes.length == 3 && bytes[0] == DFUOperationCode.RESPONSE_CODE.getCode() && bytes[1] == m_code.getCode())
				status = DFUStatus.forCode(bytes[2] & 0xFF);
			if (status == DFUStatus.SUCCESS) {
				mSetImageSizeCallbackContext.success();
			} else {
				mSetImageSizeCallbackContext.error(String.valueOf(status));
				System.out.println("start DFU failed : status is "+status);
			}
			resteDFU();
		}
		// The checks are separate ifs over the live mDfuState with one shared status, so their
		// order decides whether a branch that advances the state lets a later branch read the same
		// response again.
		if (mDfuState == DfuState.DFU_IMAGE_SIZE_SET) {
			if (bytes.length == 3 && bytes[0] == DFUOperationCode.RESPONSE_CODE.getCode() && bytes[1] == m_code.getCode())
				status = DFUStatus.forCode(bytes[2] & 0xFF);
			if (status == DFUStatus.SUCCESS) {
				mDfuState = DfuState.DFU_INIT_PKT_START;
				// A failed status here and in the branches below only logs; nothing advances and
				// no update callback fires until the link drops.
				DfuStateMachine();
			} else {
				System.out.println("start DFU failed : status is "+status);
			}
		}
		if (mDfuState == DfuState.DFU_INIT_PKT_COMPLETE) {
			if (bytes.length == 3 && bytes[0] == DFUOperationCode.RESPONSE_CODE.getCode() && bytes[1] == m_code.getCode())
				status = DFUStatus.forCode(bytes[2] & 0xFF);
			if (status == DFUStatus.SUCCESS) {
				System.out.println("DFU_INIT_PKT_COMPLETE OK  "+status);
				mDfuState = DfuState.DFU_SEND_NB_PKT;
				DfuStateMachine();
			} else {
				System.out.println("DFU_INIT_PKT_COMPLETE FAILES "+status);
			}
		}
		if (mDfuState == DfuState.DFU_IMAGE_VALIDATE) {
			if (bytes.length == 3 && bytes[0] == DFUOperationCode.RESPONSE_CODE.getCode() && bytes[1] == m_code.getCode())
				status = DFUStatus.forCode(bytes[2] & 0xFF);
			if (status == DFUStatus.SUCCESS) {
				System.out.println("DFU_IMAGE_VALIDATE OK  "+status);
				mDfuState = DfuState.DFU_IMAGE_ACTIVATE;
				DfuStateMachine();
			} else {

				System.out.println("DFU_IMAGE_VALIDATE FAILES "+status);
			}
		}
		// Kept last so that, after the final upload response moves the state to
		// DFU_IMAGE_VALIDATE, the validate branch above cannot reuse the same response.
		if (mDfuState == DfuState.DFU_UPLOAD_IMAGE) {
			// A 5-byte packet-receipt report carries a 4-byte count after the opcode; the bytes
			// are reversed before IntegerHelper.fromBytes, and the count is only logged.
			if (bytes.length == 5 && bytes[0] ==  DFUOperationCode.PACKET_RECEIPT_NOTIF.getCode()) {
				int resultRSP = IntegerHelper.fromBytes(ByteHelper.reverse(Arrays.copyOfRange(bytes, 1, 5)));
				System.out.println("SEND NOITIF OK : "+resultRSP);
			}

			// Only the final response to RECEIVE_FIRMWARE_IMAGE, sent after all blocks, moves the
			// run on to validation.
			if (bytes.length == 3 && bytes[0] == DFUOperationCode.RESPONSE_CODE.getCode() && bytes[1] == m_code.getCode())
				status = DFUStatus.forCode(bytes[2] & 0xFF);
			if (status == DFUStatus.SUCCESS) {
				System.out.println("DFU_UPLOAD_IMAGE OK  "+status);
				mDfuState = DfuState.DFU_IMAGE_VALIDATE;
				DfuStateMachine();
			} else {
				System.out.println("DFU_UPLOAD_IMAGE FAILES "+status);
			}
		}

	}

	/**
	 * Writes one block and starts the next from the success callback, so only one write is ever
	 * pending and blocks arrive in order; imageIDX walks from 0 up to size - 1.
	 */
	private void sendimage(byte[] packet) {
		final Disposable disposable = mConnectionObservable.firstOrError()
				.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_PKT_PT_UUID,
						packet))
				.subscribe(
						characteristicValue -> {
							// With 3 blocks the chain writes indices 0, 1 and 2 and then stops; a
							// write error ends the chain and fails the update.
							if (imageIDX < (imageBlocks.size() - 1)) {
								imageIDX++;
								sendimage(imageBlocks.get(imageIDX));
							} else {
								System.out.println(" send image done : OK");
							}
						},
						throwable -> {
							failUpdate(throwable);
						}
				);
		mCompositeDisposable.add(disposable);
	}

	/**
	 * Concatenates the fields in the order shown. With one soft-device entry, the two-byte count
	 * holds 1 in reversed byte order; the CRC always comes last.
	 */
	private static byte[] buildInitPacket(byte[] deviceType,
										  byte[] deviceRevision,
										  byte[] applicationVersion,
										  List<byte[]> supportedSoftDevices,
										  byte[] crc) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(deviceType);
		baos.write(deviceRevision);
		baos.write(applicationVersion);
		// supported  soft devices size
		baos.write(ByteHelper.reverse(IntegerHelper.toBytes(supportedSoftDevices.size(), 2)));
		for (byte[] softDeviceId : supportedSoftDevices) {
			baos.write(softDeviceId);
		}
		baos.write(crc);
		return baos.toByteArray();
	}

	/**
	 * Each call builds a new trigger subject and a new connection observable, so later writes
	 * share the link created by the most recent call.
	 */
	@SuppressLint("CheckResult")
	public void DfuDeviceConnect(CallbackContext callbackContext) {
		System.out.println("DFU connect");
		mConnectionCallbackContext = callbackContext;
		mDisconnectTriggerSubject = null;
		mDisconnectTriggerSubject = PublishSubject.create();
		mConnectionObservable = prepareConnectionObservable();
		// Service discovery only logs; its subscription is a second subscriber to the shared
		// connection.
		final Disposable disposable = mConnectionObservable
				.flatMapSingle(rxBleConnection -> rxBleConnection.discoverServices())
				.doOnError(throwable -> {
					System.out.println("ERROR " + throwable);
				})
				.subscribe(
						gattService -> {
							System.out.println("service " + gattService.toString());
						},
						throwable -> {
							System.out.println("Throwable " + throwable.getMessage());
						}
				);

		// setupNotification yields an inner observable of byte arrays, which is flattened so each
		// notification reaches rcvCtrlDfuNotification; a throwing handler ends this subscription
		// through the error consumer.
		final Disposable disposable1 = mConnectionObservable.flatMap(connexion -> connexion.setupNotification(BLE_DFU_CTRL_PT_UUID))
				.doOnNext(notificationObservable -> {
				})
				.doOnError(throwable -> {
					System.out.println("ERROR " + throwable);
				})
				.flatMap(notificationObservable -> notificationObservable)
				.subscribe(
						this::rcvCtrlDfuNotification,
						throwable -> {
							System.out.println("Throwable " + throwable.getMessage());
						}
				);
		mCompositeDisposable.add(disposable1);
		mCompositeDisposable.add(disposable);
	}

	/**
	 * Returns 12 bytes, three byte-reversed 4-byte sizes. In APPLICATION mode with a 1000-byte
	 * image, the first eight bytes are zero and the last four hold 1000.
	 */
	private static byte[] getImageSize(int softDeviceImageSize, int bootloaderImageSize, int appImageSize) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(ByteHelper.reverse(IntegerHelper.toBytes(softDeviceImageSize, 4)));
		baos.write(ByteHelper.reverse(IntegerHelper.toBytes(bootloaderImageSize, 4)));
		baos.write(ByteHelper.reverse(IntegerHelper.toBytes(appImageSize, 4)));
		return baos.toByteArray();
	}

	public void updateFirmware(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		System.out.println("update firmware ");
		// Configures log4j with its default console setup on every call.
		BasicConfigurator.configure();
		mUpdateCallbackContext = callbackContext;

		mode = DFUUpdateMode.APPLICATION;
		mDfuState = DfuState.DFU_INIT;
		try {
			DfuStateMachine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one step per state. Most steps move to the next state inside their write callback;
	 * IMAGE_SIZE_SET, INIT_PKT_COMPLETE and IMAGE_VALIDATE instead wait for a control
	 * notification. A write error fails the update callback, except on activate-and-reset and
	 * reset, whose outcome the disconnect reports.
	 */
	public void DfuStateMachine() throws IOException {
		// The state-to-state moves inside the write callbacks call back into this method, so one
		// call can chain several writes without returning control here.
		switch (mDfuState) {
			case DFU_INIT:
				byte[] startDFU = new byte[2];
				startDFU[0] = DFUOperationCode.START_DFU.getCode();
				startDFU[1] = mode.getCode();
				Log.i(TAG, "sending start DFU : " + ByteHelper.toHexString(startDFU));
				System.out.println("sending start DFU : " + ByteHelper.toHexString(startDFU));

				// The write sends two bytes, START_DFU then the mode code; with APPLICATION mode
				// it is START_DFU followed by the APPLICATION code.
				final Disposable disposable = mConnectionObservable.firstOrError()
						.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
								startDFU))
						.subscribe(
								characteristicValue -> {
									System.out.println("DFU_INIT OK");
									mDfuState = DfuState.DFU_IMAGE_SIZE_SET;
									DfuStateMachine();
								},
								throwable -> {
									failUpdate(throwable);
								}
						);
				mCompositeDisposable.add(disposable);
				break;

			case DFU_IMAGE_SIZE_SET:
				// Exactly one of the three sizes equals image.length, chosen by mode; the other
				// two stay 0.
				int softDeviceImageSize = (mode == DFUUpdateMode.SOFT_DEVICE) ? image.length : 0;
				int bootloaderImageSize = (mode == DFUUpdateMode.BOOTLOADER) ? image.length : 0;
				int appImageSize = (mode == DFUUpdateMode.APPLICATION) ? image.length : 0;
				try {
					final byte[] imageSize = getImageSize(softDeviceImageSize, bootloaderImageSize, appImageSize);
					Log.i(TAG, "sending imageSize " + ByteHelper.toHexString(imageSize) + " __>"+ HelperClass.bytesToHex( imageSize));
					// The response to this step echoes START_DFU, not a size opcode, so m_code is
					// set back to START_DFU before the size bytes go out.
					m_code = DFUOperationCode.START_DFU;
					final Disposable disposable1 = mConnectionObservable.firstOrError()
							.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_PKT_PT_UUID,
									imageSize))
							.subscribe(
									characteristicValue -> {
										System.out.println("DFU_IMAGE_SIZE_SET  OK");
									},
									throwable -> {
										failUpdate(throwable);
									}
							);
					mCompositeDisposable.add(disposable1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// Init parameters are sent as a bracket: INIT_DFU_PARAMS with 0x00, the init packet on
			// the data characteristic, then INIT_DFU_PARAMS with 0x01.
			case DFU_INIT_PKT_START:
				// Initialize Init Parameters START
				byte[] initDFUParamsStart = {
						DFUOperationCode.INIT_DFU_PARAMS.getCode(),
						0x00
				};
				Log.i(TAG, "sending the Initialize DFU Parameters START : " + ByteHelper.toHexString(initDFUParamsStart));
				final Disposable disposable5 = mConnectionObservable.firstOrError()
						.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
								initDFUParamsStart))
						.subscribe(
								characteristicValue -> {
									System.out.println("DFU_INIT_PKT_START  OK");

									mDfuState = DfuState.DFU_INIT_PKT_HANDLE;
									DfuStateMachine();
								},
								throwable -> {
									failUpdate(throwable);
								}
						);
				mCompositeDisposable.add(disposable5);
				break;
			case DFU_INIT_PKT_HANDLE:
				// Device type, revision, application version and the supported soft-device list
				// are fixed values and do not depend on the image.
				final byte[] deviceType = ByteHelper.fromString("0xFFFF");
				final byte[] deviceRevision = ByteHelper.fromString("0xFFFF");
				final byte[] applicationVersion = ByteHelper.fromString("0xFFFFFFFF");
				final List<byte[]> supportedSoftDevices = Arrays.asList(
						ByteHelper.fromString("0xFEFF")
				);
				// The CRC16-CCITT is taken over the whole image and stored as 2 reversed bytes,
				// the last field of the init packet.
				final byte[] crc = ByteHelper.reverse(IntegerHelper.toBytes(CRCHelper.getCRC16CCITT(image), 2));

				try {
					byte[] initPacket = buildInitPacket(deviceType, deviceRevision, applicationVersion, supportedSoftDevices, crc);
					Log.d(TAG, "init  packet  size = " + initPacket.length);
					final Disposable disposable4 = mConnectionObservable.firstOrError()
							.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_PKT_PT_UUID, initPacket))
							.subscribe(
									characteristicValue -> {
										System.out.println("DFU_INIT_PKT_HANDLE SEND OK");
										mDfuState = DfuState.DFU_INIT_PKT_COMPLETE;
										DfuStateMachine();
									},
									throwable -> {
										failUpdate(throwable);
									}
							);
					mCompositeDisposable.add(disposable4);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case DFU_INIT_PKT_COMPLETE:
				// Set before the write so the response to the closing 0x01 command matches
				// INIT_DFU_PARAMS.
				m_code = DFUOperationCode.INIT_DFU_PARAMS;
				// Initialize Init Parameters COMPLETE
				byte[] initDFUParamsComplete = {
						DFUOperationCode.INIT_DFU_PARAMS.getCode(),
						0x01
				};
				Log.i(TAG, "sending the Initialize DFU Parameters COMPLETE : " + ByteHelper.toHexString(initDFUParamsComplete));
				final Disposable disposable6 = mConnectionObservable.firstOrError()
						.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
								initDFUParamsComplete))
						.subscribe(
								characteristicValue -> {
									System.out.println("DFU_INIT_PKT_START  OK");
								},
								throwable -> {
									failUpdate(throwable);
								}
						);
				mCompositeDisposable.add(disposable6);
				break;

			case DFU_SEND_NB_PKT:
				byte[] packetReceiptNotifReq = new byte[2];
				packetReceiptNotifReq[0] = DFUOperationCode.PACKET_RECEIPT_NOTIF_REQ.getCode();
				// (byte) 200 is -56 as a Java byte, but the bit pattern 0xC8 reads as 200 to a
				// device that treats it as unsigned.
				packetReceiptNotifReq[1] = (byte) 200; // packets between receipt notifications
				Log.i(TAG, "sending packet receipt notification request : {}" + ByteHelper.toHexString(packetReceiptNotifReq));

				final Disposable disposable7 = mConnectionObservable.firstOrError()
						.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
								packetReceiptNotifReq))
						.subscribe(
								characteristicValue -> {
									System.out.println("DFU_SEND_NB_PKT  OK");
									mDfuState = DfuState.DFU_INIT_FIRMWARE_UPLOAD;
									DfuStateMachine();
								},
								throwable -> {
									failUpdate(throwable);
								}
						);
				mCompositeDisposable.add(disposable7);
				break;
			case DFU_INIT_FIRMWARE_UPLOAD:
				byte[] receiveFirmwareImage = new byte[1];
				receiveFirmwareImage[0] = DFUOperationCode.RECEIVE_FIRMWARE_IMAGE.getCode();
				Log.i(TAG, "sending Receive Firmware Image request : {}" + ByteHelper.toHexString(receiveFirmwareImage));

				final Disposable disposable15 = mConnectionObservable.firstOrError()
						.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
								receiveFirmwareImage))
						.subscribe(
								characteristicValue -> {
									System.out.println("DFU_INIT_FIRMWARE_UPLOAD  OK");
									mDfuState = DfuState.DFU_UPLOAD_IMAGE;
									DfuStateMachine();
								},
								throwable -> {
									failUpdate(throwable);
								}
						);
				mCompositeDisposable.add(disposable15);
				break;
			case DFU_UPLOAD_IMAGE:
				// The device answers RECEIVE_FIRMWARE_IMAGE only after the last block, so m_code
				// is set before the upload starts, not after it.
				m_code = DFUOperationCode.RECEIVE_FIRMWARE_IMAGE;
				Log.i(TAG, "uploading firmware...");
				System.out.println("uploading firmware...");

				// Blocks are rebuilt and the cursor reset on each entry, so a new run always
				// starts from block 0; an empty block list makes get(0) throw.
				imageBlocks = HelperClass.chunkBinaryData(image);
				imageIDX = 0;
				sendimage(imageBlocks.get(imageIDX));
				break;

			case DFU_IMAGE_VALIDATE:
				// The validate response echoes VALIDATE; on success the notification handler moves
				// on to activation.
				m_code = DFUOperationCode.VALIDATE;
				byte[] validate = new byte[1];
				validate[0] = DFUOperationCode.VALIDATE.getCode();
				final Disposable disposable11 = mConnectionObservable.firstOrError()
						.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
								validate))
						.subscribe(
								characteristicValue -> {
									System.out.println("DFU_IMAGE_VALIDATE OK");
								},
								throwable -> {
									failUpdate(throwable);
								}
						);
				mCompositeDisposable.add(disposable11);
				break;

			case DFU_IMAGE_ACTIVATE:

				byte[] activateAndReset = {
						DFUOperationCode.ACTIVATE_AND_RESET.getCode()
				};
				Log.i(TAG, "sending Activate and Reset request : " + ByteHelper.toHexString(activateAndReset));

				final Disposable disposable3 = mConnectionObservable.firstOrError()
						.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
								activateAndReset))
						.subscribe(
								characteristicValue -> {
									System.out.println("DFU_IMAGE_ACTIVATE  OK");
									// Reaching DFU_DONE does not re-enter the state machine; the
									// update callback fires only when onConnectionStateChange sees
									// the disconnect.
									mDfuState = DfuState.DFU_DONE;
								},
								throwable -> {
								}
						);
				mCompositeDisposable.add(disposable3);
				break;
			// Writes RESET and marks the run as done; no shown transition leads to this state.
			case DFU_SYS_RESET:
				byte[] Reset = {
						DFUOperationCode.RESET.getCode()
				};
				Log.i(TAG, "sending Activate and Reset request : " + ByteHelper.toHexString(Reset));

				final Disposable disposable8 = mConnectionObservable.firstOrError()
						.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(BLE_DFU_CTRL_PT_UUID,
								Reset))
						.subscribe(
								characteristicValue -> {
									System.out.println("DFU RESET OK");
									mDfuState = DfuState.DFU_DONE;
								},
								throwable -> {
								}
						);
				mCompositeDisposable.add(disposable8);
				break;
		}
	}

	/**
	 * Disposing removes every subscriber of the shared connection, which ends the BLE link, and
	 * RxJava disposes anything later added to a disposed composite, so this instance cannot run
	 * writes after close.
	 */
	public void close(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "disconnect DFU...");
		if (mCompositeDisposable != null) {
			mCompositeDisposable.dispose();
			mCompositeDisposable.clear();
		}

	}

}
