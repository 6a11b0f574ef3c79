/*
 * Turns JavaScript calls from a Cordova plugin into pipette commands for a Bluetooth device, or
 * answers some of them at once. Most methods first parse the device description in argument 0 and
 * read the "protocol_version" value from its nested "manufacturerJSON" object. For version "13398"
 * they answer the callback with a fixed value. Otherwise they build a command string, wrap its
 * UTF-8 bytes in a PipetteNusOperation together with the caller's CallbackContext and an operation
 * code, and append it to the list passed to the constructor. Nothing here sends the bytes or reads
 * a reply, so the callback of a queued command is answered only by whatever code drains that
 * shared list.
 */
package velnotia.api.comm.mobile.plugin.pipettePM2;

import android.annotation.SuppressLint;
import android.util.Log;

import com.polidea.rxandroidble2.RxBleConnection;
import com.ralmevio.velnotia.device.internal.model.PipetmanCommand;

import velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation;
import velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state: every public method reads only its arguments and the two constructor
 * fields, so the methods can be called in any order, and each call that reaches the device branch
 * appends one operation to the shared list.
 */
public class PipetteIdentification {

	// CR symbol
	/** Constant <code>CR='\r'</code> */
	public static final char CR = '\r';
	// LF symbol
	/** Constant <code>LF='\n'</code> */
	public static final char LF = '\n';
	/**
	 * Log tag used by every Log.d call below, so all debug output from this class can be filtered
	 * under one name.
	 */
	private static final String TAG = "PipetteIdentification";

	/**
	 * Queue shared with the caller and received by reference, not copied, so each add below is
	 * visible at once to the code that created the list and consumes it.
	 */
	private List<PipetteNusOperation> mOperationList;
	/**
	 * Connection stream handed in by the caller and kept for the life of the object; the methods
	 * shown here queue operations and never subscribe to it.
	 */
	private Observable<RxBleConnection> mConnectionObservable;

	public enum eStage {
		GET_LAST_SERVICE_DATE, GET_TOTAL_CYCLE, GET_ADJ_IND};

	/**
	 * Both arguments are stored as given, so the list must be non-null and owned by code that will
	 * process the operations appended later; no command is built or sent at construction.
	 */
	public PipetteIdentification(Observable<RxBleConnection> connectionObservable, List<PipetteNusOperation> operationList) {
		mConnectionObservable = connectionObservable;
		mOperationList = operationList;
		String cmd = PipetmanCommand.ALL_PROTOCOL.getCommand();
	}

	/**
	 * Asks the Nordic side for its identifier with PIP_GET_ID. For version "13398" it answers at
	 * once with a fixed model and version string instead of asking the device.
	 */
	public void getPipetmanFullIdentifierWithBasicCommand(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getPipetmanFullIdentifierWithBasicCommand ...");

		// Argument 0 may arrive either as a nested JSON object or as a string holding JSON;
		// toString yields JSON text in both cases, so the parse below accepts either form, and
		// malformed text raises JSONException to the caller.
		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		// get throws JSONException when the key is absent, so a description without
		// "manufacturerJSON" fails the whole call before any reply is sent.
		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		// The version is compared as text, so a JSON number 13398 and the string "13398" both
		// match, but "13398.0" or " 13398" take the device branch.
		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("M_P12X1200M-V0.1.1");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			// The packet is built with no parameters, targeting the NORDIC device as a COMMAND
			// action.
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_GET_ID);

			Log.d(TAG, "CMD = "+CMD);

			// The command string is converted to UTF-8 bytes here, and the callback travels with
			// the operation, so this method itself returns without replying.
			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_FULL_IDENTIFIER, CMD.getBytes(StandardCharsets.UTF_8), "getPipetmanFullIdentifierWithBasicCommand");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Unlike its siblings, this setter skips the description and version check entirely and always
	 * queues a command, even for version "13398". Argument 0 is ignored; argument 1 is read as a
	 * string and becomes the application ID parameter.
	 */
	public void setApplicationID(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "setApplicationID ...");

		UnifiedProtocol Uproto = new UnifiedProtocol();
		// args.getString(1) throws JSONException when the argument is missing, which aborts the
		// call before anything is queued.
		String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.CNT_SET_APP_ID, args.getString(1));
		Log.d(TAG, "CMD = "+CMD);

		PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_APPLICATION_ID, CMD.getBytes(StandardCharsets.UTF_8), "setApplicationID");
		if(operation != null) {
			mOperationList.add(operation);
		}
	}

	/**
	 * Writes a new model name taken from argument 1 with PIP_SET_NAME. For version "13398" it
	 * replies "NONE" and argument 1 is never read, so it may be absent there.
	 */
	public void setPipetteModel(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "setPipetteModel ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("NONE");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_SET_NAME, args.getString(1));
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_PIPETTE_MODEL_NAME, CMD.getBytes(StandardCharsets.UTF_8), "setPipetteModel");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Checks the boot mode by sending a fixed command string rather than one built by
	 * UnifiedProtocol. Version "13398" gets "NONE" back immediately.
	 */
	public void checkBootMode(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "checkBootMode ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("NONE");
		} else {
			// This UnifiedProtocol instance is created but not used to build the command below.
			UnifiedProtocol Uproto = new UnifiedProtocol();
			// Sent verbatim; the trailing carriage return is part of the literal, so no CR is
			// appended here, unlike the PipetmanCommand-based methods further down.
			String CMD = "Z3U,A\r";
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.CHECK_BOOT, CMD.getBytes(StandardCharsets.UTF_8), "checkBootMode");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Reads the serial number with PIP_GET_SN. The device "name" is looked up before the version
	 * check, so a description without "name" fails with JSONException even in the "13398" case
	 * that would otherwise reply "NONE".
	 */
	public void getSerialNumber(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		// Used only for the debug log line; a missing key still throws before the branch.
		String deviceName = FullTemplate.get("name").toString();
		Log.d(TAG, "getSerialNumber ... device : "+deviceName);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("NONE");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_GET_SN);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_SERIAL_NUMBER, CMD.getBytes(StandardCharsets.UTF_8), "getSerialNumber");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Asks the pipette for its volume range with PIP_GET_RANGE, or replies "NONE" for version
	 * "13398".
	 */
	public void getVolumeRange(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getVolumeRange ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("NONE");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_GET_RANGE);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_VOLUME_RANGE, CMD.getBytes(StandardCharsets.UTF_8), "getVolumeRange");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Sends the value from argument 1 as the PIP_SET_VOL parameter, queued under the
	 * SET_MAX_VOLUME code. Argument 1 is passed as text and is not checked here, so range or
	 * format rules rest with the device or the packet builder.
	 */
	public void setVolumeLimit(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "setVolumeLimit ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("NONE");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_SET_VOL,args.getString(1));
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_MAX_VOLUME, CMD.getBytes(StandardCharsets.UTF_8), "setVolumeLimit");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Reads the volume with PIP_GET_VOL under GET_MAX_VOLUME, so its reply is paired with the
	 * setter above by operation code.
	 */
	public void getMaxVolume(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getMaxVolume ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("NONE");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_GET_VOL);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_MAX_VOLUME, CMD.getBytes(StandardCharsets.UTF_8), "getMaxVolume");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Writes the mounting date from argument 1 with PIP_SET_INIT. The text is passed through
	 * unchanged, so its format is whatever the caller and device agree on.
	 */
	public void setMountingDate(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "setMountingDate ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("NONE");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_SET_INIT, args.getString(1));
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_PIPETTE_MOUNTING_DATE, CMD.getBytes(StandardCharsets.UTF_8), "setMountingDate");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}

	}

	/**
	 * Reads the stored mounting date with PIP_GET_INIT; version "13398" is answered with "NONE" at
	 * once.
	 */
	public void getMountingDate(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getMountingDate ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("NONE");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_GET_INIT);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_PIPETTE_MOUNTING_DATE, CMD.getBytes(StandardCharsets.UTF_8), "getMountingDate");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Always replies "E" synchronously, with no argument parsing, version check or queued
	 * operation, so it cannot fail on a malformed description.
	 */
	public void getElectronicOrManual(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		callbackContext.success("E");
	}

	/**
	 * Reuses the PIP_GET_ID packet that the full-identifier and firmware methods also send; only
	 * the GET_PIPETTE_MODEL_TYPE operation code tells the consumer to extract the model type from
	 * the reply.
	 */
	public void getPipetteModelType(CordovaArgs args, CallbackContext callbackContext) throws UnsupportedEncodingException, JSONException {

		Log.d(TAG, "getPipetteModelType ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("NONE");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_GET_ID);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_PIPETTE_MODEL_TYPE, CMD.getBytes(StandardCharsets.UTF_8), "getPipetteModelType");
			if (operation != null) {
				if (operation != null) {
					mOperationList.add(operation);
				}
			}
		}
	}

	/**
	 * Targets the FREESCALE device instead of NORDIC with the same PIP_GET_ID command, so the
	 * reply comes from the other board. Version "13398" gets the fixed string "V3.06".
	 */
	@SuppressLint("CheckResult")
	public void getFresscaleFirmwareVersion(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getFresscaleFirmwareVersion ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("V3.06");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			// The device selector is the only difference from getFirmwareVersion's packet; the
			// operation codes differ too, so the two replies are told apart.
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.FREESCALE, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_GET_ID);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_FREESCALE_FIRMWARE_VERSION, CMD.getBytes(StandardCharsets.UTF_8), "getFresscaleFirmwareVersion");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Same PIP_GET_ID request sent to NORDIC, tagged GET_FIRMWARE_VERSION. For "13398" it returns
	 * the same fixed "V3.06" as the FREESCALE variant.
	 */
	@SuppressLint("CheckResult")
	public void getFirmwareVersion(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getFirmwareVersion ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success("V3.06");
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.PIP_GET_ID);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_FIRMWARE_VERSION, CMD.getBytes(StandardCharsets.UTF_8), "getFirmwareVersion");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Reads the next service date with SVC_GET_NEXT_DATE. From here on the "13398" branch calls
	 * success() with no message, instead of the "NONE" text used above.
	 */
	public void getNextServiceDate(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getNextServiceDate ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_GET_NEXT_DATE);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_NEXT_SERVICE_DATE, CMD.getBytes(StandardCharsets.UTF_8), "getNextServiceDate");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Writes the next service date given in argument 1 with SVC_SET_NEXT_DATE.
	 */
	public void setNextServiceDate(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "setNextServiceDate ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		// Read before the version check, unlike the other setters, so a missing argument 1 throws
		// JSONException even when the "13398" branch would have answered without it.
		String nextServiceDate = args.getString(1);
		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_SET_NEXT_DATE, nextServiceDate);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_NEXT_SERVICE_DATE, CMD.getBytes(StandardCharsets.UTF_8), "setNextServiceDate");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Reads the last service date with SVC_GET_LAST_DATE, or returns an empty success for version
	 * "13398".
	 */
	public void getLastServiceDate(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getLastServiceDate ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_GET_LAST_DATE);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_LAST_SERVICE_DATE, CMD.getBytes(StandardCharsets.UTF_8), "getLastServiceDate");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Writes the last service date from argument 1 with SVC_SET_LAST_DATE; argument 1 is read only
	 * in the device branch.
	 */
	public void setLastServiceDate(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "setLastServiceDate ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_SET_LAST_DATE, args.getString(1));
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_LAST_SERVICE_DATE, CMD.getBytes(StandardCharsets.UTF_8), "setLastServiceDate");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Reads the service interval type with SVC_GET_TYPE and queues it under
	 * GET_SERVICE_INTERVAL_TYPE.
	 */
	public void getSvcIntervalType(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getSvcIntervalType ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_GET_TYPE);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_SERVICE_INTERVAL_TYPE, CMD.getBytes(StandardCharsets.UTF_8), "getSvcIntervalType");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}

	}

	/**
	 * Writes the service interval type, passing argument 1 through as text with SVC_SET_TYPE.
	 */
	public void setSvcIntervalType(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "setSvcIntervalType ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_SET_TYPE, args.getString(1));
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_SERVICE_INTERVAL_TYPE, CMD.getBytes(StandardCharsets.UTF_8), "setSvcIntervalType");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Reads the readjustment indicator with ADJ_GET_INDIC; no setter for it appears in this class.
	 */
	public void getReadjustmentIndicator(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "getReadjustmentIndicator ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			UnifiedProtocol Uproto = new UnifiedProtocol();
			String CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.ADJ_GET_INDIC);
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_ADJUSTMENT_INDICATOR, CMD.getBytes(StandardCharsets.UTF_8), "getReadjustmentIndicator");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * From here on, commands come from PipetmanCommand text plus a line terminator instead of
	 * UnifiedProtocol packets, while still being queued as PipetteNusOperation entries.
	 */
	public void getLockConfigurationStatus(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "getLockConfigurationStatus ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			// The bare command text followed by CR forms the read request; the setter below sends
			// the same text with "=" and a value.
			String CMD = PipetmanCommand.PIPETTE_LOCK.getCommand() + CR;
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_LOCK_CONF_STATUS, CMD.getBytes(StandardCharsets.UTF_8), "getLockConfigurationStatus");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Reads the button beep setting with the BUTTON_BEEPER command text ended by CR.
	 */
	public void getButtonBeepStatus(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "getButtonBeepStatus ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			String CMD = PipetmanCommand.BUTTON_BEEPER.getCommand() + CR;
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_BUTTON_BEEP_STATUS, CMD.getBytes(StandardCharsets.UTF_8), "getButtonBeepStatus");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Builds a write by appending "=" and argument 1 to the BUTTON_BEEPER command text, then CR;
	 * for example, argument 1 "1" yields the command text followed by "=1" and a carriage return.
	 */
	public void setButtonBeepStatus(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "setButtonBeepStatus ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			String CMD = PipetmanCommand.BUTTON_BEEPER.getCommand()+"="+args.getString(1) + CR;
			Log.d(TAG, "CMD = " + CMD);

			// This write is queued under GET_BUTTON_BEEP_STATUS, the same code as the read above,
			// so whatever consumes the queue treats its reply as a read.
			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_BUTTON_BEEP_STATUS, CMD.getBytes(StandardCharsets.UTF_8), "setButtonBeepStatus");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Writes the lock setting as the PIPETTE_LOCK text, "=", argument 1 and CR, queued under
	 * SET_LOCK_CONF_STATUS.
	 */
	public void setLockConfigurationStatus(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "setLockConfigurationStatus ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			String CMD = PipetmanCommand.PIPETTE_LOCK.getCommand()+"="+args.getString(1) + CR;
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_LOCK_CONF_STATUS, CMD.getBytes(StandardCharsets.UTF_8), "setLockConfigurationStatus");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Requests the list of stored protocols with the ALL_PROTOCOL command text; version "13398"
	 * gets an empty success instead.
	 */
	public void getAllPipetteProtocols(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "getAllPipetteProtocols ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			// Ends with LF rather than the CR used by the other PipetmanCommand-based commands in
			// this class, so the terminator changes if the constant is swapped.
			String CMD = PipetmanCommand.ALL_PROTOCOL.getCommand() + LF;
			Log.d(TAG, "CMD = " + CMD);

			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_ALL_PIPETTE_PROTOCOLS, CMD.getBytes(StandardCharsets.UTF_8), "getAllPipetteProtocols");
			if (operation != null) {
				mOperationList.add(operation);
			}
		}
	}

	/**
	 * Erases a stored protocol identified by arguments 1 to 3. For version "13398" it returns
	 * success without reading them, so bad values there go unnoticed.
	 */
	public void eraseProtocol(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "eraseProtocol ...");

		String instanceId = args.get(0).toString();
		JSONObject FullTemplate = new JSONObject(instanceId);

		String mJsonObjectString_device_manufacturer = FullTemplate.get("manufacturerJSON").toString();
		JSONObject mJsonObject_device_manufacturer = new JSONObject(mJsonObjectString_device_manufacturer);

		String protocol_version = mJsonObject_device_manufacturer.get("protocol_version").toString();
		// protocol version 13398 gets a fixed reply without querying the device
		if(protocol_version.equals("13398")) {
			callbackContext.success();
		} else {
			// Argument 1 must convert to an int and argument 2 to a long, or JSONException aborts
			// the call before queuing. With arguments 3, 120 and "P1", the payload is the
			// ERASE_PROTOCOL text directly followed by "3,120,P1" and CR, with no separator after
			// the command text.
			String CMD = PipetmanCommand.ERASE_PROTOCOL.getCommand() + args.getInt(1) + ","
					+ args.getLong(2) + ","
					+ args.getString(3) + CR;
			Log.d(TAG, "CMD = " + CMD);

			// The callback is attached here, so the caller hears about the erase only once the
			// queued operation is handled elsewhere.
			PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.ERASE_PROTOCOL, CMD.getBytes(StandardCharsets.UTF_8), "eraseProtocol");
			if (operation != null) {
				mOperationList.add(operation);
			}

		}
	}
}
