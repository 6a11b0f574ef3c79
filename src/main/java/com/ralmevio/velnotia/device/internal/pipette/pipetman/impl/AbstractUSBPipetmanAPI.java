/*
 * Implements the device's text command set on top of the request/response calls inherited from the
 * base class. Each getter sends a query command and parses the reply into a number, enum or model
 * object, throwing DeviceAPIException when the reply cannot be parsed. Each setter builds the
 * command with its value, sends it and requires an "ok" reply. Grouped settings such as
 * maintenance data, the three adjustment points and the button counters are read or written one
 * command at a time in a fixed order. The implementation type given at construction decides when
 * the connection is closed and whether BLE firmware may be flashed, and the firmware methods check
 * a separate BSL reply format through checkDFUResp.
 */
package com.ralmevio.velnotia.device.internal.pipette.pipetman.impl;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.ActuatorStatus;
import com.ralmevio.velnotia.device.api.model.pipetman.ActuatorType;
import com.ralmevio.velnotia.device.api.model.pipetman.BeepStatus;
import com.ralmevio.velnotia.device.api.model.pipetman.ButtonActivationCounter;
import com.ralmevio.velnotia.device.api.model.pipetman.ButtonType;
import com.ralmevio.velnotia.device.api.model.pipetman.ComponentStatus;
import com.ralmevio.velnotia.device.api.model.pipetman.ComponentType;
import com.ralmevio.velnotia.device.api.model.pipetman.LockConfigStatus;
import com.ralmevio.velnotia.device.api.model.pipetman.MaintenanceConfig;
import com.ralmevio.velnotia.device.api.model.pipetman.MixMode;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetMode;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetmanMIdentifier;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetteModel;
import com.ralmevio.velnotia.device.api.model.pipetman.ProtocolIdentifier;
import com.ralmevio.velnotia.device.api.model.pipetman.RecordAdjustmentLog;
import com.ralmevio.velnotia.device.api.model.pipetman.RepetitiveMode;
import com.ralmevio.velnotia.device.api.model.pipetman.ReverseMode;
import com.ralmevio.velnotia.device.api.model.pipetman.ServiceAlertStatus;
import com.ralmevio.velnotia.device.api.model.pipetman.StrokeAdjustment;
import com.ralmevio.velnotia.device.api.model.pipetman.VolumeAdjustment;
import com.ralmevio.velnotia.device.api.model.protocol.Protocol;
import com.ralmevio.velnotia.device.api.pipette.pipetman.USBPipetmanAPI;
import com.ralmevio.velnotia.device.internal.gecp.DataParameter;
import com.ralmevio.velnotia.device.internal.gecp.StringParameter;
import com.ralmevio.velnotia.device.internal.model.APIImplType;
import com.ralmevio.velnotia.device.internal.model.PipetmanCommand;
import com.ralmevio.velnotia.device.internal.model.PipetteData;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.BSLResp;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.BSLRespStatus;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.FirmwareData;
import com.ralmevio.velnotia.device.internal.pipette.impl.AbstractPipetteCommonAPI;
import com.ralmevio.velnotia.device.internal.tools.builder.BSLRespBuilder;
import com.ralmevio.velnotia.device.internal.tools.builder.MaintenanceDateBuilder;
import com.ralmevio.velnotia.device.internal.tools.builder.PipetmanMIdentifierBuilder;
import com.ralmevio.velnotia.device.internal.tools.builder.PipetteModelBuilder;
import com.ralmevio.velnotia.device.internal.tools.builder.ProtocolIdentifiersBuilder;
import com.ralmevio.velnotia.device.internal.tools.builder.RecordAdjustmentLogBuilder;
import com.ralmevio.velnotia.device.internal.tools.formatter.VolumeCalibrationFormatter;
import com.ralmevio.velnotia.device.internal.tools.formatter.VolumeFormatter;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.FirmwareDataHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.FirmwareLoader;
import com.ralmevio.velnotia.device.internal.tools.helper.ProtocolHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declared abstract, and it relies on the inherited readString, close and the connection state
 * behind them, none of which is defined in this class. Every public method here is a fixed
 * sequence of calls to the three private send helpers and the two reply checkers at the end of the
 * class.
 */
public abstract class AbstractUSBPipetmanAPI extends AbstractPipetteCommonAPI implements USBPipetmanAPI {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractUSBPipetmanAPI.class);
	
	/**
	 * Set once by the constructor and only read afterwards. A value of USB makes setPipetteModel,
	 * setActuatorType and eraseAllSettings close the connection after they succeed. BLE_BG and
	 * BLE_MAC make downloadFirmware refuse a BLE component.
	 */
	private APIImplType apiImplType;
	
	/**
	 * Protected, so only subclasses construct it, each passing the transport type it stands for.
	 */
	protected AbstractUSBPipetmanAPI(APIImplType apiImplType){
		this.apiImplType = apiImplType;
	}
	
	@Override
	public PipetmanMIdentifier getPipetmanMIdentifier() throws DeviceAPIException {
		LOGGER.info("getting pipetman M Identifier...");
		// The full identifier getter below parses its reply with the same builder and differs only
		// in the command it sends. Neither getter checks the raw reply for "ok", so any validation
		// of its content is left to PipetmanMIdentifierBuilder.fromString.
		return PipetmanMIdentifierBuilder.fromString(sendBasicCommand(PipetmanCommand.PIPETMAN_M_IDENTIFIER.getCommand()));
	}

	@Override
	public PipetmanMIdentifier getPipetmanFullIdentifier() throws DeviceAPIException {
		LOGGER.info("getting pipetman full identifier...");
		return PipetmanMIdentifierBuilder.fromString(sendBasicCommand(PipetmanCommand.PIPETMAN_FULL_IDENTIFIER.getCommand()));
	}

	@Override
	public String getSerialNumber() throws DeviceAPIException {
		LOGGER.info("getting serial number...");
		// Returns the reply text exactly as received: it is not trimmed, parsed or compared with
		// "ok".
		return sendBasicCommand(PipetmanCommand.SERIAL_NUMBER.getCommand());
	}

	@Override
	public void setSerialNumber(String serialNumber) throws DeviceAPIException {
		// Rejects null before anything is logged or sent, so a null argument never reaches the
		// device.
		if(serialNumber == null)
			throw new DeviceAPIException("serial number must be NOT null");
		LOGGER.info("setting serial number {} ...", serialNumber);
		// With the equal sign, buildSetCommand joins the command text, "=" and the serial number.
		// checkResp then accepts only a reply that reads "ok" after trimming and lower-casing, and
		// otherwise throws with the label, command and reply in the message.
		String cmd = buildSetCommand(PipetmanCommand.SERIAL_NUMBER.getCommand(), true, serialNumber);
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "serial number");
		LOGGER.info("serial number {} set", serialNumber);
	}

	@Override
	public PipetteModel getPipetteModel() throws DeviceAPIException {
		LOGGER.info("getting pipette model...");
		return PipetteModelBuilder.fromString(sendBasicCommand(PipetmanCommand.MODEL.getCommand()));
	}

	@Override
	public void setPipetteModel(PipetteModel model) throws DeviceAPIException {
		// Both the model and its type must be present. The check runs before the model is
		// serialized by PipetteModelBuilder.toString and before any command is sent.
		if(model == null || model.getType() == null)
			throw new DeviceAPIException("model (and type) must be NOT null");
		LOGGER.info("setting pipette model {} ...", model);
		String cmd = buildSetCommand(PipetmanCommand.MODEL.getCommand(), true, PipetteModelBuilder.toString(model));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "pipette model");
		LOGGER.info("pipette model {} set", model);
		// Runs only after the device has accepted the new model. For the USB implementation type
		// the inherited close() is called, so a caller must not assume the connection is still
		// open afterwards. Other implementation types keep it open.
		if(apiImplType == APIImplType.USB){
			LOGGER.info("closing required for implType {}", apiImplType);
			close();
		}
	}

	@Override
	public ActuatorType getActuatorType() throws DeviceAPIException {
		LOGGER.info("getting actuator type...");
		String resp = sendBasicCommand(PipetmanCommand.ACTUATOR_TYPE.getCommand());
		// forValue returns null when no constant matches the reply text. That null is turned into
		// an exception naming the reply, so callers never receive a null type.
		ActuatorType type = ActuatorType.forValue(resp);
		if(type == null)
			throw new DeviceAPIException(String.format("no actuator type available for response %s", resp));
		return type;
	}

	@Override
	public void setActuatorType(ActuatorType type) throws DeviceAPIException {
		if(type == null)
			throw new DeviceAPIException("actuator type must be NOT null");
		LOGGER.info("setting actuator type {} ...", type);
		// UNKNOWN is a constant of the enum, but it is refused as a value to write. The check
		// comes after the null check and before the command is built, so nothing is sent for it.
		if(ActuatorType.UNKNOWN == type)
			throw new DeviceAPIException(String.format("actuator type %s NOT allowed for set", type));
		String cmd = buildSetCommand(PipetmanCommand.ACTUATOR_TYPE.getCommand(), true, type.getValue());
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "actuator type");
		LOGGER.info("actuator type {} set", type);
		// Closes the connection for the USB implementation type in the same way as
		// setPipetteModel.
		if(apiImplType == APIImplType.USB){
			LOGGER.info("closing required for implType {}", apiImplType);
			close();
		}
	}

	@Override
	public LockConfigStatus getLockConfigurationStatus() throws DeviceAPIException {
		LOGGER.info("getting lock configuration status...");
		String resp = sendBasicCommand(PipetmanCommand.PIPETTE_LOCK.getCommand());
		// Same lookup pattern as the actuator type: a reply that matches no constant becomes an
		// exception rather than a null return.
		LockConfigStatus status = LockConfigStatus.forValue(resp);
		if(status == null)
			throw new DeviceAPIException(String.format("no lock configuration status available for response %s", resp));
		return status;
	}

	@Override
	public void setLockConfigurationStatus(LockConfigStatus status) throws DeviceAPIException {
		if(status == null)
			throw new DeviceAPIException("lock configuration status must be NOT null");
		LOGGER.info("setting lock configuration status {} ...", status);
		// The enum's own getValue() text is the value written after "=".
		String cmd = buildSetCommand(PipetmanCommand.PIPETTE_LOCK.getCommand(), true, status.getValue());
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "lock configuration status");
		LOGGER.info("lock configuration status {} set", status);
	}

	@Override
	public MaintenanceConfig getMaintenanceConfiguration() throws DeviceAPIException {
		LOGGER.info("getting maintenance configuration...");
		// Fills the config from five separate queries in this order: date, total cycles, cycles
		// before service, weeks before service, readjustment indicator. The first reply that fails
		// to parse aborts the method, so a partially filled config is never returned.
		MaintenanceConfig config = new MaintenanceConfig();
		// get last maintenance date
		String lastMaintenanceDate = sendBasicCommand(PipetmanCommand.LAST_MAINTENANCE_DATE.getCommand());
		// The date reply is converted by MaintenanceDateBuilder. Any check on its format happens
		// there, not in the integer checks below.
		config.setLastMaintenanceDate(MaintenanceDateBuilder.fromString(lastMaintenanceDate));
		LOGGER.info("last maintenance date = {}", config.getLastMaintenanceDate());
		// get total nb of cycles
		String totalNbOfCycles = sendBasicCommand(PipetmanCommand.PIPET_TOTAL_NB_CYCLES.getCommand());
		// Integer.parseInt rejects surrounding whitespace and decimals. A reply of "1500" gives
		// 1500, while "1500.0" or " 1500" raises NumberFormatException, which is rethrown as
		// DeviceAPIException quoting the raw reply.
		try {
			config.setTotalNbOfCycles(Integer.parseInt(totalNbOfCycles));
			LOGGER.info("total nb of cycles = {}", config.getTotalNbOfCycles());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for total nb of cycles : resp=%s", totalNbOfCycles));
		}
		// get nb cycle before next service
		String nbCycleBeforeNextService = sendBasicCommand(PipetmanCommand.NB_CYCLE_BEFORE_NEXT_SERVICE.getCommand());
		try {
			config.setNbCycleBeforeNextService(Integer.parseInt(nbCycleBeforeNextService));
			LOGGER.info("nb cycle before next service = {}", config.getNbCycleBeforeNextService());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for nb cycle before next service : resp=%s", nbCycleBeforeNextService));
		}
		// get nb week before next service
		String nbWeekBeforeNextService = sendBasicCommand(PipetmanCommand.NB_WEEKS_BEFORE_NEXT_SERVICE.getCommand());
		try {
			config.setNbWeekBeforeNextService(Integer.parseInt(nbWeekBeforeNextService));
			LOGGER.info("nb week before next service = {}", config.getNbWeekBeforeNextService());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for nb week before next service : resp=%s", nbWeekBeforeNextService));
		}
		// get readjustment indicator
		String readjustmentIndicator = sendBasicCommand(PipetmanCommand.READJUSTMENT_INDICATOR.getCommand());
		try {
			config.setReadjustmentIndicator(Integer.parseInt(readjustmentIndicator));
			LOGGER.info("readjustment indicator = {}", config.getReadjustmentIndicator());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for readjustment indicator : resp=%s", readjustmentIndicator));
		}
		return config;
	}

	@Override
	public void setMaintenanceConfiguration(MaintenanceConfig config) throws DeviceAPIException {
		// Writes the five fields in the same order the getter reads them, one command and one "ok"
		// check each. A rejection part way stops the method, and the fields already written stay
		// on the device.
		LOGGER.info("setting maintenance configuration {} ...", config);
		// set last maintenance date
		String lastMaintenanceDateCmd = buildSetCommand(PipetmanCommand.LAST_MAINTENANCE_DATE.getCommand(), true, MaintenanceDateBuilder.toString(config.getLastMaintenanceDate()));
		String lastMaintenanceDateResp = sendBasicCommand(lastMaintenanceDateCmd);
		checkResp(lastMaintenanceDateResp, lastMaintenanceDateCmd, "last maintenance date");
		LOGGER.info("last maintenance date {} set", config.getLastMaintenanceDate());
		// set total nb of cycles
		String totalNbOfCyclesCmd = buildSetCommand(PipetmanCommand.PIPET_TOTAL_NB_CYCLES.getCommand(), true, String.valueOf(config.getTotalNbOfCycles()));
		String totalNbOfCyclesResp = sendBasicCommand(totalNbOfCyclesCmd);
		checkResp(totalNbOfCyclesResp, totalNbOfCyclesCmd, "total nb of cycles");
		LOGGER.info("total nb of cycles {} set", config.getTotalNbOfCycles());
		// set nb cycles before next service
		String nbCycleBeforeNextServiceCmd = buildSetCommand(PipetmanCommand.NB_CYCLE_BEFORE_NEXT_SERVICE.getCommand(), true, String.valueOf(config.getNbCycleBeforeNextService()));
		String nbCycleBeforeNextServiceResp = sendBasicCommand(nbCycleBeforeNextServiceCmd);
		checkResp(nbCycleBeforeNextServiceResp, nbCycleBeforeNextServiceCmd, "nb cycle before next service");
		LOGGER.info("nb cycles before next service {} set", config.getNbCycleBeforeNextService());
		// set nb weeks before next service
		String nbWeekBeforeNextServiceCmd = buildSetCommand(PipetmanCommand.NB_WEEKS_BEFORE_NEXT_SERVICE.getCommand(), true, String.valueOf(config.getNbWeekBeforeNextService()));
		String nbWeekBeforeNextServiceResp = sendBasicCommand(nbWeekBeforeNextServiceCmd);
		checkResp(nbWeekBeforeNextServiceResp, nbWeekBeforeNextServiceCmd, "nb week before next service");
		LOGGER.info("nb week before next service {} set", config.getNbWeekBeforeNextService());
		// set readjustment indicator
		String readjustmentIndicatorCmd = buildSetCommand(PipetmanCommand.READJUSTMENT_INDICATOR.getCommand(), true, String.valueOf(config.getReadjustmentIndicator()));
		String readjustmentIndicatorResp = sendBasicCommand(readjustmentIndicatorCmd);
		checkResp(readjustmentIndicatorResp, readjustmentIndicatorCmd, "readjustment indicator");
		LOGGER.info("readjustment indicator {} set", config.getReadjustmentIndicator());
	}

	@Override
	public ServiceAlertStatus getServiceAlertStatus() throws DeviceAPIException {
		LOGGER.info("getting service alert status...");
		String resp = sendBasicCommand(PipetmanCommand.SERVICE_ALERT.getCommand());
		// A reply that matches no ServiceAlertStatus constant is reported as an exception quoting
		// that reply.
		ServiceAlertStatus status = ServiceAlertStatus.forValue(resp);
		if(status == null)
			throw new DeviceAPIException(String.format("no service alert status available for response %s", resp));
		return status;
	}

	@Override
	public void setServiceAlertStatus(ServiceAlertStatus status) throws DeviceAPIException {
		if(status == null)
			throw new DeviceAPIException("service alert status must be NOT null");
		LOGGER.info("setting service alert status {} ...", status);
		String cmd = buildSetCommand(PipetmanCommand.SERVICE_ALERT.getCommand(), true, status.getValue());
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "service alert status");
		LOGGER.info("service alert status {} set", status);
	}

	@Override
	public int getTimeSinceLastService() throws DeviceAPIException {
		LOGGER.info("getting time since last service...");
		// The reply must be a plain integer. The unit is whatever the device reports, and the
		// value is passed through unchanged.
		String time = sendBasicCommand(PipetmanCommand.TIME_SINCE_LAST_SERVICE.getCommand());
		try {
			return Integer.parseInt(time);
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for time since last service : resp=%s", time));
		}
	}

	@Override
	public void setTimeSinceLastService(int time) throws DeviceAPIException {
		LOGGER.info("setting time since last service {} ...", time);
		// The int is written as its decimal text with no range check, so any value the device
		// rejects surfaces only as a non-"ok" reply.
		String cmd = buildSetCommand(PipetmanCommand.TIME_SINCE_LAST_SERVICE.getCommand(), true, String.valueOf(time));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "time since last service");
		LOGGER.info("time since last service {} set", time);
	}

	@Override
	public double getVolumeLimit() throws DeviceAPIException {
		LOGGER.info("getting volume limit...");
		String volumeLimit = sendBasicCommand(PipetmanCommand.VOLUME_LIMIT.getCommand());
		try {
			// Double.parseDouble ignores leading and trailing whitespace and accepts forms such as
			// "12.5" or "1e2". Anything else becomes DeviceAPIException quoting the reply.
			return Double.parseDouble(volumeLimit);
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for volume limit : resp=%s", volumeLimit));
		}
	}

	@Override
	public void setVolumeLimit(double volume) throws DeviceAPIException {
		// The model is read from the device first, so this setter costs two round trips. If that
		// read fails, the volume limit is never sent.
		PipetteModel model = getPipetteModel();
		LOGGER.info("setting volume limit {} for model {} ...", volume, model);
		// VolumeFormatter turns the double into the text the device expects for this model. The
		// same formatter is used for the repetitive extra volume and the mode volumes, while
		// adjustment points use VolumeCalibrationFormatter.
		String cmd = buildSetCommand(PipetmanCommand.VOLUME_LIMIT.getCommand(), true, VolumeFormatter.format(volume, model));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "volume limit");
		LOGGER.info("volume limit {} set", volume);
	}

	@Override
	public StrokeAdjustment getCurrentStrokeAdjustment() throws DeviceAPIException {
		LOGGER.info("getting current stroke adjustment...");
		// Reads the min, 50% and 100% stroke points with three queries in that order. Each reply
		// must be an integer, and the first bad reply aborts the method without returning the
		// partly filled object.
		StrokeAdjustment strokeAdjustment = new StrokeAdjustment();
		// get point min
		String atMin = sendBasicCommand(PipetmanCommand.CURRENT_STROKE_MIN_ADJUSTMENT_POINT.getCommand());
		try {
			strokeAdjustment.setAtMin(Integer.parseInt(atMin));
			LOGGER.info("current stroke adjustment at min = {}", strokeAdjustment.getAtMin());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for current stroke adjustment at min : resp=%s", atMin));
		}
		// get point at 50%
		String at50 = sendBasicCommand(PipetmanCommand.CURRENT_STROKE_50_PERCENT_ADJUSTMENT_POINT.getCommand());
		try {
			strokeAdjustment.setAt50Per100(Integer.parseInt(at50));
			LOGGER.info("current stroke adjustment at 50% = {}", strokeAdjustment.getAt50Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for current stroke adjustment at 50%% : resp=%s", at50));
		}
		// get point at 100%
		String at100 = sendBasicCommand(PipetmanCommand.CURRENT_STROKE_100_PERCENT_ADJUSTMENT_POINT.getCommand());
		try {
			strokeAdjustment.setAt100Per100(Integer.parseInt(at100));
			LOGGER.info("current stroke adjustment at 100% = {}", strokeAdjustment.getAt100Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for current stroke adjustment at 100%% : resp=%s", at100));
		}
		return strokeAdjustment;
	}

	@Override
	public void setCurrentStrokeAdjustment(StrokeAdjustment strokeAdjustment) throws DeviceAPIException {
		// Stroke points are written as plain integers, so unlike the volume adjustments no pipette
		// model is fetched. The points go out in the order min, 50%, 100%, and a rejected point
		// leaves the earlier ones already applied.
		LOGGER.info("setting current stroke adjustment {} ...", strokeAdjustment);
		// set point min
		String atMinCmd = buildSetCommand(PipetmanCommand.CURRENT_STROKE_MIN_ADJUSTMENT_POINT.getCommand(), true, String.valueOf(strokeAdjustment.getAtMin()));
		String atMinResp = sendBasicCommand(atMinCmd);
		checkResp(atMinResp, atMinCmd, "current stroke adjustment at min");
		LOGGER.info("current stroke adjustment at min {} set", strokeAdjustment.getAtMin());
		// set point at 50%
		String at50Cmd = buildSetCommand(PipetmanCommand.CURRENT_STROKE_50_PERCENT_ADJUSTMENT_POINT.getCommand(), true, String.valueOf(strokeAdjustment.getAt50Per100()));
		String at50Resp = sendBasicCommand(at50Cmd);
		checkResp(at50Resp, at50Cmd, "current stroke adjustment at 50%");
		LOGGER.info("current stroke adjustment at 50% {} set", strokeAdjustment.getAt50Per100());
		// set point at 100%
		String at100Cmd = buildSetCommand(PipetmanCommand.CURRENT_STROKE_100_PERCENT_ADJUSTMENT_POINT.getCommand(), true, String.valueOf(strokeAdjustment.getAt100Per100()));
		String at100Resp = sendBasicCommand(at100Cmd);
		checkResp(at100Resp, at100Cmd, "current stroke adjustment at 100%");
		LOGGER.info("current stroke adjustment at 100% {} set", strokeAdjustment.getAt100Per100());
	}

	@Override
	public StrokeAdjustment getPreadjustmentStroke() throws DeviceAPIException {
		LOGGER.info("getting pre-adjustment stroke...");
		// Same three-point read as getCurrentStrokeAdjustment, but it uses the pre-adjustment
		// commands.
		StrokeAdjustment strokeAdjustment = new StrokeAdjustment();
		// get point min
		String atMin = sendBasicCommand(PipetmanCommand.PREADJUSTMENT_STROKE_MIN_ADJUSTMENT_POINT.getCommand());
		try {
			strokeAdjustment.setAtMin(Integer.parseInt(atMin));
			LOGGER.info("pre-adjustment stroke at min = {}", strokeAdjustment.getAtMin());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for preadjustment stroke at min : resp=%s", atMin));
		}
		// get point at 50%
		String at50 = sendBasicCommand(PipetmanCommand.PREADJUSTMENT_STROKE_50_PERCENT_ADJUSTMENT_POINT.getCommand());
		try {
			strokeAdjustment.setAt50Per100(Integer.parseInt(at50));
			LOGGER.info("pre-adjustment stroke at 50% = {}", strokeAdjustment.getAt50Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for preadjustment stroke at 50%% : resp=%s", at50));
		}
		// get point at 100%
		String at100 = sendBasicCommand(PipetmanCommand.PREADJUSTMENT_STROKE_100_PERCENT_ADJUSTMENT_POINT.getCommand());
		try {
			strokeAdjustment.setAt100Per100(Integer.parseInt(at100));
			LOGGER.info("pre-adjustment stroke at 100% = {}", strokeAdjustment.getAt100Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for preadjustment stroke at 100%% : resp=%s", at100));
		}
		return strokeAdjustment;
	}

	@Override
	public void setPreadjustmentStroke(StrokeAdjustment strokeAdjustment) throws DeviceAPIException {
		LOGGER.info("setting pre-adjustment stroke {} ...", strokeAdjustment);
		// set point min
		String atMinCmd = buildSetCommand(PipetmanCommand.PREADJUSTMENT_STROKE_MIN_ADJUSTMENT_POINT.getCommand(), true, String.valueOf(strokeAdjustment.getAtMin()));
		String atMinResp = sendBasicCommand(atMinCmd);
		checkResp(atMinResp, atMinCmd, "pre-adjustment stroke at min");
		LOGGER.info("pre-adjustment stroke at min {} set", strokeAdjustment.getAtMin());
		// set point at 50%
		String at50Cmd = buildSetCommand(PipetmanCommand.PREADJUSTMENT_STROKE_50_PERCENT_ADJUSTMENT_POINT.getCommand(), true, String.valueOf(strokeAdjustment.getAt50Per100()));
		String at50Resp = sendBasicCommand(at50Cmd);
		checkResp(at50Resp, at50Cmd, "pre-adjustment stroke at 50%");
		LOGGER.info("pre-adjustment stroke at 50% {} set", strokeAdjustment.getAt50Per100());
		// set point at 100%
		String at100Cmd = buildSetCommand(PipetmanCommand.PREADJUSTMENT_STROKE_100_PERCENT_ADJUSTMENT_POINT.getCommand(), true, String.valueOf(strokeAdjustment.getAt100Per100()));
		String at100Resp = sendBasicCommand(at100Cmd);
		checkResp(at100Resp, at100Cmd, "pre-adjustment stroke at 100%");
		LOGGER.info("pre-adjustment stroke at 100% {} set", strokeAdjustment.getAt100Per100());
	}

	@Override
	public VolumeAdjustment getCustomerVolumeAdjustment() throws DeviceAPIException {
		LOGGER.info("getting customer volume adjustment...");
		// Volume adjustment points are doubles, parsed with Double.parseDouble rather than
		// Integer.parseInt as the stroke points are.
		VolumeAdjustment volumeAdjustment = new VolumeAdjustment();
		// get point min
		String atMin = sendBasicCommand(PipetmanCommand.MEASURED_VOL_MIN_ADJUSTMENT_POINT.getCommand());
		try {
			volumeAdjustment.setAtMin(Double.parseDouble(atMin));
			LOGGER.info("customer volume adjustment at min = {}", volumeAdjustment.getAtMin());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for customer volume adjustment at min : resp=%s", atMin));
		}
		// get point at 50%
		String at50 = sendBasicCommand(PipetmanCommand.MEASURED_VOL_50_PERCENT_ADJUSTMENT_POINT.getCommand());
		try {
			volumeAdjustment.setAt50Per100(Double.parseDouble(at50));
			LOGGER.info("customer volume adjustment at 50% = {}", volumeAdjustment.getAt50Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for customer volume adjustment at 50%% : resp=%s", at50));
		}
		// get point at 100%
		String at100 = sendBasicCommand(PipetmanCommand.MEASURED_VOL_100_PERCENT_ADJUSTMENT_POINT.getCommand());
		try {
			volumeAdjustment.setAt100Per100(Double.parseDouble(at100));
			LOGGER.info("customer volume adjustment at 100% = {}", volumeAdjustment.getAt100Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for customer volume adjustment at 100%% : resp=%s", at100));
		}
		return volumeAdjustment;
	}

	@Override
	public void setCustomerVolumeAdjustment(VolumeAdjustment volumeAdjustment) throws DeviceAPIException {
		LOGGER.info("setting customer volume adjustment {} ...", volumeAdjustment);
		// The model is fetched once and reused for all three points, so every point is formatted
		// against the same model. A failure to read it means no point is written.
		PipetteModel model = getPipetteModel();
		LOGGER.info("model = {}", model);
		// set point min
		String atMinCmd = buildSetCommand(PipetmanCommand.MEASURED_VOL_MIN_ADJUSTMENT_POINT.getCommand(), true, VolumeCalibrationFormatter.format(volumeAdjustment.getAtMin(), model));
		String atMinResp = sendBasicCommand(atMinCmd);
		checkResp(atMinResp, atMinCmd, "customer volume adjustment at min");
		LOGGER.info("customer volume adjustment at min {} set", volumeAdjustment.getAtMin());
		// set point at 50%
		String at50Cmd = buildSetCommand(PipetmanCommand.MEASURED_VOL_50_PERCENT_ADJUSTMENT_POINT.getCommand(), true, VolumeCalibrationFormatter.format(volumeAdjustment.getAt50Per100(), model));
		String at50Resp = sendBasicCommand(at50Cmd);
		checkResp(at50Resp, at50Cmd, "customer volume adjustment at 50%");
		LOGGER.info("customer volume adjustment at 50% {} set", volumeAdjustment.getAt50Per100());
		// set point at 100%
		String at100Cmd = buildSetCommand(PipetmanCommand.MEASURED_VOL_100_PERCENT_ADJUSTMENT_POINT.getCommand(), true, VolumeCalibrationFormatter.format(volumeAdjustment.getAt100Per100(), model));
		String at100Resp = sendBasicCommand(at100Cmd);
		checkResp(at100Resp, at100Cmd, "customer volume adjustment at 100%");
		LOGGER.info("customer volume adjustment at 100% {} set", volumeAdjustment.getAt100Per100());
	}

	@Override
	public VolumeAdjustment getFactoryVolumeAdjustment() throws DeviceAPIException {
		LOGGER.info("getting factory volume adjustment...");
		// Reads the factory-setting volume commands in the order min, 50%, 100%, with the same
		// parsing and error rules as getCustomerVolumeAdjustment.
		VolumeAdjustment volumeAdjustment = new VolumeAdjustment();
		// get point min
		String atMin = sendBasicCommand(PipetmanCommand.FACTORY_SETTING_VOL_AT_MIN.getCommand());
		try {
			volumeAdjustment.setAtMin(Double.parseDouble(atMin));
			LOGGER.info("factory volume adjustment at min = {}", volumeAdjustment.getAtMin());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for factory volume adjustment at min : resp=%s", atMin));
		}
		// get point at 50%
		String at50 = sendBasicCommand(PipetmanCommand.FACTORY_SETTING_VOL_AT_50_PERCENT.getCommand());
		try {
			volumeAdjustment.setAt50Per100(Double.parseDouble(at50));
			LOGGER.info("factory volume adjustment at 50% = {}", volumeAdjustment.getAt50Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for factory volume adjustment at 50%% : resp=%s", at50));
		}
		// get point at 100%
		String at100 = sendBasicCommand(PipetmanCommand.FACTORY_SETTING_VOL_AT_100_PERCENT.getCommand());
		try {
			volumeAdjustment.setAt100Per100(Double.parseDouble(at100));
			LOGGER.info("factory volume adjustment at 100% = {}", volumeAdjustment.getAt100Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for factory volume adjustment at 100%% : resp=%s", at100));
		}
		return volumeAdjustment;
	}

	@Override
	public void setFactoryVolumeAdjustment(VolumeAdjustment volumeAdjustment) throws DeviceAPIException {
		LOGGER.info("setting factory volume adjustment {} ...", volumeAdjustment);
		// Same model-then-three-points sequence as setCustomerVolumeAdjustment, sent to the
		// factory-setting commands.
		PipetteModel model = getPipetteModel();
		LOGGER.info("model = {}", model);
		// set point min
		String atMinCmd = buildSetCommand(PipetmanCommand.FACTORY_SETTING_VOL_AT_MIN.getCommand(), true, VolumeCalibrationFormatter.format(volumeAdjustment.getAtMin(), model));
		String atMinResp = sendBasicCommand(atMinCmd);
		checkResp(atMinResp, atMinCmd, "factory volume adjustment at min");
		LOGGER.info("factory volume adjustment at min {} set", volumeAdjustment.getAtMin());
		// set point at 50%
		String at50Cmd = buildSetCommand(PipetmanCommand.FACTORY_SETTING_VOL_AT_50_PERCENT.getCommand(), true, VolumeCalibrationFormatter.format(volumeAdjustment.getAt50Per100(), model));
		String at50Resp = sendBasicCommand(at50Cmd);
		checkResp(at50Resp, at50Cmd, "factory volume adjustment at 50%");
		LOGGER.info("factory volume adjustment at 50% {} set", volumeAdjustment.getAt50Per100());
		// set point at 100%
		String at100Cmd = buildSetCommand(PipetmanCommand.FACTORY_SETTING_VOL_AT_100_PERCENT.getCommand(), true, VolumeCalibrationFormatter.format(volumeAdjustment.getAt100Per100(), model));
		String at100Resp = sendBasicCommand(at100Cmd);
		checkResp(at100Resp, at100Cmd, "factory volume adjustment at 100%");
		LOGGER.info("factory volume adjustment at 100% {} set", volumeAdjustment.getAt100Per100());
	}

	@Override
	public VolumeAdjustment getFirstVolumeFactoryAdjustment() throws DeviceAPIException {
		LOGGER.info("getting first volume factory adjustment...");
		// Reads the "first value" factory-setting commands. These are separate from the commands
		// behind getFactoryVolumeAdjustment, so the two getters can return different numbers.
		VolumeAdjustment volumeAdjustment = new VolumeAdjustment();
		// get point min
		String atMin = sendBasicCommand(PipetmanCommand.FIRST_VALUE_FACTORY_SETTING_VOL_AT_MIN.getCommand());
		try {
			volumeAdjustment.setAtMin(Double.parseDouble(atMin));
			LOGGER.info("first factory volume adjustment at min = {}", volumeAdjustment.getAtMin());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for first volume factory adjustment at min : resp=%s", atMin));
		}
		// get point at 50%
		String at50 = sendBasicCommand(PipetmanCommand.FIRST_VALUE_FACTORY_SETTING_VOL_AT_50_PERCENT.getCommand());
		try {
			volumeAdjustment.setAt50Per100(Double.parseDouble(at50));
			LOGGER.info("first factory volume adjustment at 50% = {}", volumeAdjustment.getAt50Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for first volume factory adjustment at 50%% : resp=%s", at50));
		}
		// get point at 100%
		String at100 = sendBasicCommand(PipetmanCommand.FIRST_VALUE_FACTORY_SETTING_VOL_AT_100_PERCENT.getCommand());
		try {
			volumeAdjustment.setAt100Per100(Double.parseDouble(at100));
			LOGGER.info("first factory volume adjustment at 100% = {}", volumeAdjustment.getAt100Per100());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for first volume factory adjustment at 100%% : resp=%s", at100));
		}
		return volumeAdjustment;
	}

	@Override
	public void setFirstVolumeFactoryAdjustment(VolumeAdjustment volumeAdjustment) throws DeviceAPIException {
		LOGGER.info("setting first volume factory adjustment {} ...", volumeAdjustment);
		// Same sequence as the other volume adjustment setters, aimed at the "first value"
		// factory-setting commands.
		PipetteModel model = getPipetteModel();
		LOGGER.info("model = {}", model);
		// set point min
		String atMinCmd = buildSetCommand(PipetmanCommand.FIRST_VALUE_FACTORY_SETTING_VOL_AT_MIN.getCommand(), true, VolumeCalibrationFormatter.format(volumeAdjustment.getAtMin(), model));
		String atMinResp = sendBasicCommand(atMinCmd);
		checkResp(atMinResp, atMinCmd, "first volume factory adjustment at min");
		LOGGER.info("first volume factory adjustment at min {} set", volumeAdjustment.getAtMin());
		// set point at 50%
		String at50Cmd = buildSetCommand(PipetmanCommand.FIRST_VALUE_FACTORY_SETTING_VOL_AT_50_PERCENT.getCommand(), true, VolumeCalibrationFormatter.format(volumeAdjustment.getAt50Per100(), model));
		String at50Resp = sendBasicCommand(at50Cmd);
		checkResp(at50Resp, at50Cmd, "first volume factory adjustment at 50%");
		LOGGER.info("first volume factory adjustment at 50% {} set", volumeAdjustment.getAt50Per100());
		// set point at 100%
		String at100Cmd = buildSetCommand(PipetmanCommand.FIRST_VALUE_FACTORY_SETTING_VOL_AT_100_PERCENT.getCommand(), true, VolumeCalibrationFormatter.format(volumeAdjustment.getAt100Per100(), model));
		String at100Resp = sendBasicCommand(at100Cmd);
		checkResp(at100Resp, at100Cmd, "first volume factory adjustment at 100%");
		LOGGER.info("first volume factory adjustment at 100% {} set", volumeAdjustment.getAt100Per100());
	}

	@Override
	public int getRepetitiveDiscardStroke() throws DeviceAPIException {
		LOGGER.info("getting repetitive discard stroke...");
		String repetDiscardStroke = sendBasicCommand(PipetmanCommand.REPETITIVE_DISCARD_STROKE.getCommand());
		try {
			// A plain integer reply is required. A non-numeric reply becomes DeviceAPIException
			// quoting the text.
			return Integer.parseInt(repetDiscardStroke);
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for repetitive discard stroke : resp=%s", repetDiscardStroke));
		}
	}

	@Override
	public void setRepetitiveDiscardStroke(int stroke) throws DeviceAPIException {
		LOGGER.info("setting repetitive discard stroke {} ...", stroke);
		String cmd = buildSetCommand(PipetmanCommand.REPETITIVE_DISCARD_STROKE.getCommand(), true, String.valueOf(stroke));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "repetitive discard stroke");
		LOGGER.info("repetitive discard stroke {} set", stroke);
	}

	@Override
	public double getRepetitiveExtraVolume() throws DeviceAPIException {
		LOGGER.info("getting repetitive extra volume...");
		String volume = sendBasicCommand(PipetmanCommand.REPETITIVE_EXTRA_VOLUME.getCommand());
		try {
			return Double.parseDouble(volume);
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-double response for repetitive extra volume : resp=%s", volume));
		}
	}

	@Override
	public void setRepetitiveExtraVolume(double volume) throws DeviceAPIException {
		// Like setVolumeLimit, the model is read first, because VolumeFormatter needs it to format
		// the extra volume.
		PipetteModel model = getPipetteModel();
		LOGGER.info("setting repetitive extra volume {} for model {} ...", volume, model);
		String cmd = buildSetCommand(PipetmanCommand.REPETITIVE_EXTRA_VOLUME.getCommand(), true, VolumeFormatter.format(volume, model));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "repetitive extra volume");
		LOGGER.info("repetitive extra volume {} set", volume);
	}

	@Override
	public void saveConfigurationSettings() throws DeviceAPIException {
		LOGGER.info("saving configuration setting...");
		// Commands without a value are sent as the bare command text. The same holds for the
		// restore, reset and erase operations below, and each still has to be answered with "ok".
		String cmd = PipetmanCommand.SAVE_CFG.getCommand();
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "save configuration settings");
		LOGGER.info("configuration setting saved");
	}

	@Override
	public void restoreConfigurationSettings() throws DeviceAPIException {
		LOGGER.info("restoring configuration setting...");
		String cmd = PipetmanCommand.RESTORE_CFG.getCommand();
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "restore configuration settings");
		LOGGER.info("configuration setting restored");
	}

	@Override
	public void restoreFactoryAdjustmentSettings() throws DeviceAPIException {
		LOGGER.info("restoring factory adjustment settings...");
		String cmd = PipetmanCommand.RESTORE_FACTORY_SETTINGS_VALUES_TO_ADJUSTMENT_VALUES.getCommand();
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "restore factory adjustment settings");
		LOGGER.info("factory adjustment settings restored");
	}

	@Override
	public void removeAdjustmentSettings() throws DeviceAPIException {
		LOGGER.info("removing adjustment settings...");
		String cmd = PipetmanCommand.RESET_ADJUSTMENT.getCommand();
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "remove adjustment settings");
		LOGGER.info("adjustment settings removed");
	}

	@Override
	public void eraseAllSettings() throws DeviceAPIException {
		LOGGER.info("erasing all settings...");
		String cmd = PipetmanCommand.ERASE_ALL_CONFIGURATION_PARAMETERS.getCommand();
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "erase all settings");
		LOGGER.info("all settings erased");
		// After a successful erase the USB implementation type closes the connection, as the model
		// and actuator type setters do. For other types the connection stays open.
		if(apiImplType == APIImplType.USB){
			LOGGER.info("closing required for implType {}", apiImplType);
			close();
		}
	}

	@Override
	public BeepStatus getButtonBeepStatus() throws DeviceAPIException {
		LOGGER.info("getting button beep status...");
		String resp = sendBasicCommand(PipetmanCommand.BUTTON_BEEPER.getCommand());
		// The reply is mapped to BeepStatus through forValue. An unmatched reply is reported as an
		// exception instead of a null status.
		BeepStatus status = BeepStatus.forValue(resp);
		if(status == null)
			throw new DeviceAPIException(String.format("no beep status available for resp %s", resp));
		return status;
	}

	@Override
	public void setButtonBeepStatus(BeepStatus status) throws DeviceAPIException {
		if(status == null)
			throw new DeviceAPIException("button beep status must be NOT null");
		LOGGER.info("setting button beep status {} ...", status);
		// The button beeper is written in the form command "=" value, while setBeeperStatus below
		// appends the value straight after its command.
		String cmd = buildSetCommand(PipetmanCommand.BUTTON_BEEPER.getCommand(), true, status.getValue());
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "button beep status");
		LOGGER.info("button beep status {} set", status);
	}

	@Override
	public void setBeeperStatus(BeepStatus status) throws DeviceAPIException {
		if(status == null)
			throw new DeviceAPIException("beeper status must be NOT null");
		LOGGER.info("setting beeper status {} ...", status);
		// The false flag drops the "=", so the BEEPER command text is followed directly by the
		// status value.
		String cmd = buildSetCommand(PipetmanCommand.BEEPER.getCommand(), false, status.getValue());
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "beeper status");
		LOGGER.info("beeper status {} set", status);
	}

	@Override
	public ButtonType getLastActivatedButtonType() throws DeviceAPIException {
		LOGGER.info("getting last activated button type...");
		String resp = sendBasicCommand(PipetmanCommand.LAST_ACTIVATED_BUTTON.getCommand());
		// Returns the device's record of the last pressed button. A reply that matches no
		// ButtonType constant raises an exception.
		ButtonType type = ButtonType.forValue(resp);
		if(type == null)
			throw new DeviceAPIException(String.format("no button type available for response %s", resp));
		return type;
	}

	@Override
	public void setSleepMode() throws DeviceAPIException {
		LOGGER.info("setting sleep mode...");
		String cmd = PipetmanCommand.SLEEP_MODE.getCommand();
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "sleep mode");
		LOGGER.info("sleep mode set");
	}

	@Override
	public ButtonActivationCounter getButtonActivationCounter() throws DeviceAPIException {
		LOGGER.info("getting button activation counter...");
		// Two queries in the order main switch, then menu switch. Both replies must be integers,
		// and a bad main reply stops the method before the menu count is requested.
		ButtonActivationCounter counter = new ButtonActivationCounter();
		// get on main
		String main = sendBasicCommand(PipetmanCommand.NB_MAIN_SWITCH_ACTIVATION.getCommand());
		try {
			counter.setOnMain(Integer.parseInt(main));
			LOGGER.info("onMain = {}", counter.getOnMain());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for button activation counter (on main) : resp=%s", main));
		}
		// get on menu
		String menu = sendBasicCommand(PipetmanCommand.NB_MENU_SWITCH_ACTIVATION.getCommand());
		try {
			counter.setOnMenu(Integer.parseInt(menu));
			LOGGER.info("onMenu = {}", counter.getOnMenu());
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for button activation counter (on menu) : resp=%s", menu));
		}
		return counter;
	}

	@Override
	public void setButtonActivationCounter(ButtonActivationCounter buttonActivationCounter) throws DeviceAPIException {
		LOGGER.info("setting button activation counter {} ...", buttonActivationCounter);
		// set on main
		String mainCmd = buildSetCommand(PipetmanCommand.NB_MAIN_SWITCH_ACTIVATION.getCommand(), true, String.valueOf(buttonActivationCounter.getOnMain()));
		String mainResp = sendBasicCommand(mainCmd);
		checkResp(mainResp, mainCmd, "main button activation counter");
		LOGGER.info("button activation counter (on main) {} set", buttonActivationCounter.getOnMain());
		// set on menu
		String menuCmd = buildSetCommand(PipetmanCommand.NB_MENU_SWITCH_ACTIVATION.getCommand(), true, String.valueOf(buttonActivationCounter.getOnMenu()));
		String menuResp = sendBasicCommand(menuCmd);
		checkResp(menuResp, menuCmd, "menu button activation counter");
		LOGGER.info("button activation counter (on menu) {} set", buttonActivationCounter.getOnMenu());
	}

	@Override
	public void initializePiston() throws DeviceAPIException {
		LOGGER.info("initializing piston...");
		// Sent with no value and must be answered with "ok". getActuatorPosition treats a "?"
		// reply as the piston not being initialized.
		String cmd = PipetmanCommand.PISTON_INITIALIZATION.getCommand();
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "initialize piston");
		LOGGER.info("piston initialized");
	}
	
	@Override
	public ActuatorStatus getActuatorStatus() throws DeviceAPIException {
		LOGGER.info("getting actuator status...");
		String resp = sendBasicCommand(PipetmanCommand.ACTUATOR_STATUS.getCommand());
		ActuatorStatus status = ActuatorStatus.forValue(resp);
		if(status == null)
			throw new DeviceAPIException(String.format("no actuator status available for response %s", resp));
		return status;
	}

	@Override
	public Integer getActuatorPosition() throws DeviceAPIException {
		LOGGER.info("getting actuator position...");
		String position = sendBasicCommand(PipetmanCommand.ACTUATOR_POSITION.getCommand());
		// A reply of exactly "?" is mapped to null rather than an exception, which is why the
		// method returns Integer and not int. Every other non-numeric reply still throws.
		if(position.equals("?")){
			LOGGER.info("position is '?' : piston not initialized");
			return null; //piston not initialized
		}
		try {
			return Integer.parseInt(position);
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for actuator position : resp=%s", position));
		}
	}

	@Override
	public void setActuatorPosition(int position) throws DeviceAPIException {
		LOGGER.info("setting actuator position {} ...", position);
		// The position is appended without "=". For example, position 120 is sent as the command
		// text followed by "120".
		String cmd = buildSetCommand(PipetmanCommand.ACTUATOR_POSITION.getCommand(), false, String.valueOf(position));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "actuator position");
		LOGGER.info("actuator position {} set", position);
	}

	@Override
	public void setActuatorAccelerationCurrent(int acceleration) throws DeviceAPIException {
		LOGGER.info("setting actuator acceleration {} ...", acceleration);
		// Acceleration current and actuator current use the "=" form, while actuator position and
		// origin position append their value directly.
		String cmd = buildSetCommand(PipetmanCommand.ACTUATOR_ACCELERATION_CURRENT.getCommand(), true, String.valueOf(acceleration));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "actuator acceleration current");
		LOGGER.info("actuator acceleration {} set", acceleration);
	}

	@Override
	public void setActuatorCurrent(int current) throws DeviceAPIException {
		LOGGER.info("setting actuator current {} ...", current);
		String cmd = buildSetCommand(PipetmanCommand.ACTUATOR_CURRENT.getCommand(), true, String.valueOf(current));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "actuator current");
		LOGGER.info("actuator current {} set", current);
	}

	@Override
	public void setActuatorOriginPosition(int originPosition) throws DeviceAPIException {
		LOGGER.info("setting actuator origin position {} ...", originPosition);
		// Like setActuatorPosition, the origin position is appended without "=".
		String cmd = buildSetCommand(PipetmanCommand.ACTUATOR_ORIGIN_POSITION.getCommand(), false, String.valueOf(originPosition));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "actuator origin position");
		LOGGER.info("actuator origin position {} set", originPosition);
	}

	@Override
	public void setActuatorSpeed(int speed) throws DeviceAPIException {
		LOGGER.info("setting actuator speed {} ...", speed);
		String cmd = buildSetCommand(PipetmanCommand.ACTUATOR_SPEED.getCommand(), true, String.valueOf(speed));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "actuator speed");
		LOGGER.info("actuator speed {} set", speed);
	}

	@Override
	public boolean getActuatorHoldingCurrent() throws DeviceAPIException {
		LOGGER.info("getting actuator holding current...");
		// The raw reply is compared with "0" without trimming: exactly "0" gives false and any
		// other text gives true. No "ok" check is made.
		return !sendBasicCommand(PipetmanCommand.ACTUATOR_HOLDING_CURRENT.getCommand()).equals("0");
	}

	@Override
	public void setActuatorHoldingCurrent(boolean holdingCurrent) throws DeviceAPIException {
		LOGGER.info("setting actuator holding current {} ...", holdingCurrent);
		// The boolean is written as "1" for true and "0" for false, matching the "0" test in the
		// getter.
		String cmd = buildSetCommand(PipetmanCommand.ACTUATOR_HOLDING_CURRENT.getCommand(), true, holdingCurrent ? "1" : "0");
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "actuator holding current");
		LOGGER.info("actuator holding current {} set", holdingCurrent);
	}

	@Override
	public int getAccelerationTickTime() throws DeviceAPIException {
		LOGGER.info("getting acceleration tick time...");
		String acceleration = sendBasicCommand(PipetmanCommand.ACCELERATION_TICK_TIME.getCommand());
		// A plain integer reply is required. A non-numeric reply is rethrown as DeviceAPIException
		// quoting it.
		try {
			return Integer.parseInt(acceleration);
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for acceleration tick time : resp=%s", acceleration));
		}
	}

	@Override
	public void setAccelerationTickTime(int acceleration) throws DeviceAPIException {
		LOGGER.info("setting acceleration tick time {} ...", acceleration);
		String cmd = buildSetCommand(PipetmanCommand.ACCELERATION_TICK_TIME.getCommand(), true, String.valueOf(acceleration));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "acceleration tick time");
		LOGGER.info("acceleration tick time {} set", acceleration);
	}

	@Override
	public int getSpeedIncrementPerTick() throws DeviceAPIException {
		LOGGER.info("getting speed increment per tick...");
		String speed = sendBasicCommand(PipetmanCommand.SPEED_INCREMENT_PER_TICK.getCommand());
		// Same integer parsing rule as getAccelerationTickTime.
		try {
			return Integer.parseInt(speed);
		} catch(NumberFormatException e){
			throw new DeviceAPIException(String.format("receiving a non-integer response for speed increment per tick : resp=%s", speed));
		}
	}

	@Override
	public void setSpeedIncrementPerTick(int speed) throws DeviceAPIException {
		LOGGER.info("setting speed increment per tick {} ...", speed);
		String cmd = buildSetCommand(PipetmanCommand.SPEED_INCREMENT_PER_TICK.getCommand(), true, String.valueOf(speed));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "speed increment per tick");
		LOGGER.info("speed increment per tick {} set", speed);
	}

	@Override
	public RecordAdjustmentLog getRecordAdjustmentLog(int logIndex) throws DeviceAPIException {
		LOGGER.info("getting record adjustment log {} ...", logIndex);
		// This read carries a parameter: the index is appended to the command without "=", so
		// index 3 sends the command text followed by "3". Parsing of the reply, and any check on
		// it, is left to RecordAdjustmentLogBuilder.
		String cmd = buildSetCommand(PipetmanCommand.RECORD_ADJUSTMENT_LOG.getCommand(), false, String.valueOf(logIndex));
		return RecordAdjustmentLogBuilder.fromString(sendBasicCommand(cmd));
	}

	@Override
	public void saveRecordAdjustmentLog() throws DeviceAPIException {
		LOGGER.info("saving record adjustment logs...");
		// Sends the RECORDS_LOG command with no value and requires "ok". eraseAllRecordLogs below
		// uses its own command.
		String cmd = PipetmanCommand.RECORDS_LOG.getCommand();
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "save record adjustment log");
		LOGGER.info("record adjustment logs saved");
	}

	@Override
	public void eraseAllRecordLogs() throws DeviceAPIException {
		LOGGER.info("erasing all record logs...");
		String cmd = PipetmanCommand.ERASE_ALL_LOGS_RECORDS.getCommand();
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "erase all record logs");
		LOGGER.info("all record logs erased");
	}

	@Override
	public void setPipetMode(PipetMode pipetMode) throws DeviceAPIException {
		if(pipetMode == null)
			throw new DeviceAPIException("PipetMode must be NOT null");
		LOGGER.info("setting PIPET mode {} ...", pipetMode);
		// The model is needed because the volume is formatted per model. The speeds are written as
		// their enum getValue() numbers and need no model.
		PipetteModel model = getPipetteModel();
		LOGGER.info("model = {}", model);
		String volume = VolumeFormatter.format(pipetMode.getVolume(), model);
		String aspirateSpeed = String.valueOf(pipetMode.getAspirateSpeed().getValue());
		String dispenseSpeed = String.valueOf(pipetMode.getDispenseSpeed().getValue());
		// The fields are joined by commas with no "=" before them. For a formatted volume V with
		// aspirate speed value 3 and dispense speed value 5, the value is V followed by ",3,5".
		String value = String.format("%s,%s,%s", volume, aspirateSpeed, dispenseSpeed);
		String cmd = buildSetCommand(PipetmanCommand.PIPETTE.getCommand(), false, value);
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "pipet mode");
		LOGGER.info("PIPET mode {} set", pipetMode);
	}

	@Override
	public void setRepetitiveMode(RepetitiveMode repetitiveMode) throws DeviceAPIException {
		if(repetitiveMode == null)
			throw new DeviceAPIException("RepetitiveMode must be NOT null");
		LOGGER.info("setting REPETITIVE mode {} ...", repetitiveMode);
		PipetteModel model = getPipetteModel();
		LOGGER.info("model = {}", model);
		String volumeOfAliquot = VolumeFormatter.format(repetitiveMode.getVolumeOfAliquot(), model);
		String nbOfAliquot = String.valueOf(repetitiveMode.getNumberOfAliquot());
		String aspirateSpeed = String.valueOf(repetitiveMode.getAspirateSpeed().getValue());
		String dispenseSpeed = String.valueOf(repetitiveMode.getDispenseSpeed().getValue());
		// Four fields in this order: formatted aliquot volume, aliquot count as plain decimal
		// text, aspirate speed, dispense speed.
		String value = String.format("%s,%s,%s,%s", volumeOfAliquot, nbOfAliquot, aspirateSpeed, dispenseSpeed);
		String cmd = buildSetCommand(PipetmanCommand.REPETITIVE.getCommand(), false, value);
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "repetitive mode");
		LOGGER.info("REPETITIVE mode {} set", repetitiveMode);
	}

	@Override
	public void setMixMode(MixMode mixMode) throws DeviceAPIException {
		if(mixMode == null)
			throw new DeviceAPIException("MixMode must be NOT null");
		LOGGER.info("setting MIX mode {} ...", mixMode);
		PipetteModel model = getPipetteModel();
		LOGGER.info("model = {}", model);
		String volume1 = VolumeFormatter.format(mixMode.getVolume1(), model);
		String volume2 = VolumeFormatter.format(mixMode.getVolume2(), model);
		String volume3 = VolumeFormatter.format(mixMode.getVolume3(), model);
		String volumeMix = VolumeFormatter.format(mixMode.getVolumeMix(), model);
		String aspirateSpeed = String.valueOf(mixMode.getAspirateSpeed().getValue());
		String dispenseSpeed = String.valueOf(mixMode.getDispenseSpeed().getValue());
		// Six comma-separated fields: three formatted volumes, the formatted mix volume, then the
		// aspirate and dispense speed values.
		String value = String.format("%s,%s,%s,%s,%s,%s", volume1, volume2, volume3, volumeMix, aspirateSpeed, dispenseSpeed);
		String cmd = buildSetCommand(PipetmanCommand.MIX.getCommand(), false, value);
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "mix mode");
		LOGGER.info("MIX mode {} set", mixMode);
	}

	@Override
	public void setReverseMode(ReverseMode reverseMode) throws DeviceAPIException {
		if(reverseMode == null)
			throw new DeviceAPIException("ReverseMode must be NOT null");
		LOGGER.info("setting REVERSE mode {} ...", reverseMode);
		PipetteModel model = getPipetteModel();
		LOGGER.info("model = {}", model);
		String volume = VolumeFormatter.format(reverseMode.getVolume(), model);
		String aspirateSpeed = String.valueOf(reverseMode.getAspirateSpeed().getValue());
		String dispenseSpeed = String.valueOf(reverseMode.getDispenseSpeed().getValue());
		// Same three-field layout as PIPET mode (volume, aspirate speed, dispense speed), sent
		// under the REVERSE command.
		String value = String.format("%s,%s,%s", volume, aspirateSpeed, dispenseSpeed);
		String cmd = buildSetCommand(PipetmanCommand.REVERSE.getCommand(), false, value);
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "reverse mode");
		LOGGER.info("REVERSE mode {} set", reverseMode);
	}

	// Protocol methods
	
	@Override
	public void downloadProtocol(Protocol protocol) throws DeviceAPIException {
		LOGGER.info("downloading a protocol...");
		LOGGER.info("protocol is {}", protocol);
		// ProtocolHelper turns the protocol into a list of command strings, using the model read
		// here. They are sent one by one, and the first non-"ok" reply stops the loop, leaving
		// earlier commands already delivered.
		for(String cmd: ProtocolHelper.generateCommands(getPipetteModel(), protocol)){
			// Protocol commands go through the TRANSFER_PROTOCOL channel instead of the basic
			// command channel, but are still checked with checkResp.
			String resp = sendTransferProtocolCommand(cmd);
			checkResp(resp, cmd, "downloading protocol");
		}
		LOGGER.info("protocol downloaded");
	}

	@Override
	public void eraseProtocol(ProtocolIdentifier identifier) throws DeviceAPIException {
		if(identifier == null)
			throw new DeviceAPIException("protocol identifier must be NOT null");
		LOGGER.info("erasing protocol {} ...", identifier);
		// The identifier is sent as position, timestamp and name joined by commas, each formatted
		// with %s, appended to the erase command without "=".
		String cmd = buildSetCommand(PipetmanCommand.ERASE_PROTOCOL.getCommand(), false, String.format("%s,%s,%s",
				identifier.getPosition(), identifier.getTimestamp(), identifier.getName()));
		String resp = sendBasicCommand(cmd);
		checkResp(resp, cmd, "erase protocol");
		LOGGER.info("protocol {} erased", identifier);
	}

	@Override
	public Collection<ProtocolIdentifier> getAllPipetteProtocols() throws DeviceAPIException {
		LOGGER.info("getting all protocol identifiers...");
		String cmd = PipetmanCommand.ALL_PROTOCOL.getCommand();
		// The reply is handed straight to ProtocolIdentifiersBuilder without an "ok" check,
		// because it carries the list rather than an acknowledgement.
		String resp = sendBasicCommand(cmd);
		return ProtocolIdentifiersBuilder.fromString(resp);
	}

	// Firmware methods

	@Override
	public Map<ComponentType, ComponentStatus> getComponentsStatus() throws DeviceAPIException {
		LOGGER.info("get status of components...");
		String cmd = PipetmanCommand.BSL_STATUS.getCommand();
		String resp = sendBasicCommand(cmd);
		// checkDFUResp checks the BSL status and the echoed command, then returns the data fields.
		// Their count is checked below.
		String[] data = checkDFUResp(resp, cmd, "get BSL status", PipetmanCommand.BSL_STATUS);
		try {
			// Exactly two fields are required: index 0 is the USB status and index 1 the BLE
			// status. Any other count throws here.
			if(data == null || data.length != 2)
				throw new DeviceAPIException("invalid length");
			Map<ComponentType, ComponentStatus> status = new HashMap<>();
			status.put(ComponentType.USB, ComponentStatus.forValue(Integer.parseInt(data[0])));
			status.put(ComponentType.BLE, ComponentStatus.forValue(Integer.parseInt(data[1])));
			return status;
		} catch(Throwable e){
			throw new DeviceAPIException(String.format("received data are invalid, impossible to determine components status from response (%s) : %s", resp, e.getMessage()));
		}
	}

	@Override
	public void activateBootloader(ComponentType type) throws DeviceAPIException {
		if(type == null)
			throw new DeviceAPIException("component type must be NOT null");
		LOGGER.info("activating bootloader for component type {} ...", type);
		// A "," is added to the command before the component type value, and the "=" form is not
		// used. For a type value of 1 the text is the activation command, ",", then "1". The reply
		// is checked with checkDFUResp, and its data is ignored.
		String cmd = buildSetCommand(PipetmanCommand.BSL_ACTIVATION.getCommand() + ",", false, String.valueOf(type.getValue()));
		String resp = sendBasicCommand(cmd);
		checkDFUResp(resp, cmd, "activate bootloader", PipetmanCommand.BSL_ACTIVATION);
		LOGGER.info("bootloader for component {} activated", type);
	}

	@Override
	public void downloadFirmware(ComponentType type, File firmware) throws DeviceAPIException {
		if(type == null)
			throw new DeviceAPIException("component type must be NOT null");
		if(firmware == null)
			throw new DeviceAPIException("firmware must be NOT null");
		// A BLE component cannot be flashed over a BLE connection. With BLE_BG or BLE_MAC, only
		// non-BLE components pass this check.
		if(type == ComponentType.BLE && Arrays.asList(APIImplType.BLE_BG, APIImplType.BLE_MAC).contains(apiImplType))
			throw new DeviceAPIException("impossible to update BLE firmware from BLE communication");
		LOGGER.info("checking status of component type {} ...", type);
		// The component must already report DFU_MODE; otherwise the method stops before erasing
		// anything. activateBootloader is the method here that sends the BSL activation request.
		ComponentStatus status = getComponentsStatus().get(type);
		LOGGER.info("status of component type {} is {}", type, status);
		if(status != ComponentStatus.DFU_MODE)
			throw new DeviceAPIException(String.format("impossible to update component %s : its status is %s", type, status));
		LOGGER.info("loading firmware from file...");
		// The firmware file is loaded before the erase, so a file that cannot be loaded fails the
		// call while the component's memory is still intact.
		List<FirmwareData> firmwareDataset = FirmwareLoader.load(type, firmware);
		LOGGER.info("erasing memory for component type {} ...", type);
		// Erase uses the same "command,type" layout as activation and must be confirmed as an
		// ERASE reply before any chunk is programmed.
		String cmdErase = buildSetCommand(PipetmanCommand.ERASE.getCommand() + ",", false, String.valueOf(type.getValue()));
		String respErase = sendBasicCommand(cmdErase);
		checkDFUResp(respErase, cmdErase, "erase memory", PipetmanCommand.ERASE);
		LOGGER.info("memory for component {} erased", type);
		LOGGER.info("programming firmware...");
		// Each firmware chunk is sent as its own PROGRAM request, in the order returned by
		// FirmwareLoader. A chunk that still fails after its retries aborts the whole download, so
		// verify and end are never reached.
		for(FirmwareData firmwareData: firmwareDataset){
			// The attempt counter starts at zero for every chunk, so failures on one chunk do not
			// use up the retries of the next.
			int nbTry = 0;
			boolean cmdSent = false;
			do {
				try {
					// The binary payload is the PROGRAM command text with its ",type" suffix, then
					// another ",", then the chunk bytes from FirmwareDataHelper. It is rebuilt on
					// every attempt.
					String cmdProgram = buildSetCommand(PipetmanCommand.PROGRAM.getCommand() + ",", false, String.valueOf(type.getValue()));
					byte[] data = FirmwareDataHelper.toBytes(firmwareData);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					baos.write(cmdProgram.getBytes());
					baos.write(",".getBytes());
					baos.write(data);
					String respProgram = sendDFUTransferCommand(baos.toByteArray());
					// Because the payload is binary, the command is logged in error messages as a
					// hex string rather than raw text.
					checkDFUResp(respProgram, ByteHelper.toHexString(baos.toByteArray()), "firmware program", PipetmanCommand.PROGRAM);
					cmdSent = true;
				} catch(Throwable e){
					// Counting works like this: failures 1, 2 and 3 leave nbTry at 1, 2 and 3 and
					// the loop sends again, while a fourth failure makes nbTry 4 and throws. Each
					// chunk therefore gets at most four sends.
					nbTry++;
					if(nbTry > 3) //retry up to 3 times before failing
						throw new DeviceAPIException(String.format("sending a PROGRAM request failed : nbTry=%s, reason=(%s)", nbTry, e.getMessage()));
				}
			} while(!cmdSent);
		}
		LOGGER.info("verifying firmware for component type {} ...", type);
		// Verify, then end, run only after every chunk has been accepted. Each must come back as
		// its own command with OK status, or checkDFUResp throws.
		String cmdVerify = buildSetCommand(PipetmanCommand.VERIFY.getCommand() + ",", false, String.valueOf(type.getValue()));
		String respVerify = sendBasicCommand(cmdVerify);
		checkDFUResp(respVerify, cmdVerify, "verify firmware", PipetmanCommand.VERIFY);
		LOGGER.info("firmware for component {} verified", type);
		LOGGER.info("exiting bootloader mode...");
		String cmdEnd = PipetmanCommand.END.getCommand();
		// END is sent as the bare command with no component type. Its confirmation is the last
		// step, and no status is read back afterwards.
		String respEnd = sendBasicCommand(cmdEnd);
		checkDFUResp(respEnd, cmdEnd, "exit bootloader", PipetmanCommand.END);
		LOGGER.info("bootloader exited");
	}
	
	/**
	 * Binary payloads go to the DFU_TRANSFER channel wrapped in DataParameter. Unlike the two text
	 * helpers below, nothing is logged before sending.
	 */
	private String sendDFUTransferCommand(byte[] command) throws DeviceAPIException {
		return readString(PipetteData.DFU_TRANSFER, new DataParameter(command));
	}
	
	private String sendTransferProtocolCommand(String command) throws DeviceAPIException {
		LOGGER.info("sending command {} ...", command);
		// Same call as sendBasicCommand except for the TRANSFER_PROTOCOL channel, which
		// downloadProtocol uses.
		return readString(PipetteData.TRANSFER_PROTOCOL, new StringParameter(command));
	}

	private String sendBasicCommand(String command) throws DeviceAPIException {
		LOGGER.info("sending command {} ...", command );
		// All basic text commands, queries and sets alike, go to the BASIC_COMMAND channel. The
		// reply string comes back unprocessed, and callers decide how to check it.
		return readString(PipetteData.BASIC_COMMAND, new StringParameter(command));
	}

	private String buildSetCommand(String command, boolean withEqualSymbol, String value){
		// Joins the parts without separators other than the optional "=". For example, value "5"
		// gives command + "=5" when the flag is true and command + "5" when it is false. The BSL
		// callers add their own "," to the command beforehand.
		return command + (withEqualSymbol ? "=" : "") + value;
	}

	private void checkResp(String resp, String cmd, String label) throws DeviceAPIException {
		// Failure messages carry the label, the exact command sent and the raw reply, so a
		// rejected set can be traced to its input.
		if(!isOK(resp))
			throw new DeviceAPIException(String.format("sending (%s) failed : cmd=(%s), resp=(%s)", label, cmd, resp));
	}
	
	private String[] checkDFUResp(String resp, String cmd, String label, PipetmanCommand fuCmd) throws DeviceAPIException {
		try {
			// The reply must parse as a BSL response with OK status and echo the expected command
			// constant. Catching Throwable wraps both this method's own checks and any parsing
			// failure in one message that includes the command and the raw reply.
			BSLResp blsResp = BSLRespBuilder.fromString(resp);
			if(BSLRespStatus.OK != blsResp.getStatus())
				throw new DeviceAPIException(String.format("error code is %s", blsResp.getErrorCode()));
			if(fuCmd != blsResp.getCmd())
				throw new DeviceAPIException(String.format("expected command (%s) but returned command is (%s)", fuCmd, blsResp.getCmd()));
			return blsResp.getData();
		} catch(Throwable e){
			throw new DeviceAPIException(String.format("sending (%s) failed : cmd=(%s), resp=(%s); description : %s", label, cmd, resp, e.getMessage()));
		}
	}
	
	private boolean isOK(String resp){
		// Leading and trailing whitespace and letter case are ignored, so "OK", " ok" and "Ok\r\n"
		// all count as success, while "ok." does not.
		return resp.trim().toLowerCase().equals("ok");
	}
}
