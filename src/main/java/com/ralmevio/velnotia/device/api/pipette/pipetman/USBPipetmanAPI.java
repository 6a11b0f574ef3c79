/*
 * Declares the operations a client runs against a Pipetman: configuration, actuator control,
 * adjustment data, buttons, firmware and stored protocols. BLEPipetmanAPI extends it, so any
 * Bluetooth Pipetman implementation has to provide all of them too. Most members are get/set pairs
 * over typed model objects. Others are commands with no arguments and no result, such as saving,
 * restoring and erasing settings. Every method declared here can throw DeviceAPIException.
 */
package com.ralmevio.velnotia.device.api.pipette.pipetman;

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
import com.ralmevio.velnotia.device.api.pipette.PipetteCommonAPI;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * This interface extends only PipetteCommonAPI, so it offers close but no event listener. Listener
 * support is added through BLEPipetmanAPI.
 */
public interface USBPipetmanAPI extends PipetteCommonAPI
{
	String getSerialNumber() throws DeviceAPIException;

	void setSerialNumber(String serialNumber) throws DeviceAPIException;

	/**
	 * saveConfigurationSettings and restoreConfigurationSettings take no arguments and return
	 * nothing, so their scope is fixed entirely by the implementation.
	 */
	void saveConfigurationSettings() throws DeviceAPIException;

	/**
	 * Sleep mode is entered by a no-argument call, and no getter or wake call is declared
	 * alongside it.
	 */
	void setSleepMode() throws DeviceAPIException;

	/**
	 * The mode setters take the pipetman model types and have no getters. Repetitive mode also
	 * exposes its extra volume and discard stroke as separate values that can be read back.
	 */
	void setPipetMode(PipetMode pipetMode) throws DeviceAPIException;

	void setRepetitiveMode(RepetitiveMode repetitiveMode) throws DeviceAPIException;

	/**
	 * Extra volume and the volume limit are doubles whose signatures carry no unit, while the
	 * discard stroke is an int.
	 */
	void setRepetitiveExtraVolume(double repetitiveExtraVolume) throws DeviceAPIException;

	double getRepetitiveExtraVolume() throws DeviceAPIException;

	void setRepetitiveDiscardStroke(int repetitiveDiscardStroke) throws DeviceAPIException;

	int getRepetitiveDiscardStroke() throws DeviceAPIException;

	void setMixMode(MixMode mixMode) throws DeviceAPIException;

	void setReverseMode(ReverseMode reverseMode) throws DeviceAPIException;

	double getVolumeLimit() throws DeviceAPIException;

	void setVolumeLimit(double volumeLimit) throws DeviceAPIException;

	/**
	 * Maintenance, lock and service alert settings each round-trip through their own model type.
	 */
	void setMaintenanceConfiguration(MaintenanceConfig maintenanceConfig) throws DeviceAPIException;

	MaintenanceConfig getMaintenanceConfiguration() throws DeviceAPIException;

	void setLockConfigurationStatus(LockConfigStatus status) throws DeviceAPIException;

	LockConfigStatus getLockConfigurationStatus() throws DeviceAPIException;

	void setServiceAlertStatus(ServiceAlertStatus serviceAlertStatus) throws DeviceAPIException;

	ServiceAlertStatus getServiceAlertStatus() throws DeviceAPIException;

	int getTimeSinceLastService() throws DeviceAPIException;

	void setTimeSinceLastService(int timeSinceLastService) throws DeviceAPIException;

	/**
	 * Speed and the three current setters are write-only ints. Speed increment per tick and
	 * acceleration tick time can be read back, and holding current is a boolean that can be both
	 * set and read.
	 */
	void setActuatorSpeed(int actuatorSpeed) throws DeviceAPIException;

	void setActuatorCurrent(int actuatorForce) throws DeviceAPIException;

	void setSpeedIncrementPerTick(int speedIncrementTime) throws DeviceAPIException;

	int getSpeedIncrementPerTick() throws DeviceAPIException;

	void setAccelerationTickTime(int accelerationTickTime) throws DeviceAPIException;

	int getAccelerationTickTime() throws DeviceAPIException;

	void setActuatorAccelerationCurrent(int accelerationForce) throws DeviceAPIException;

	void setActuatorHoldingCurrent(boolean useHoldingCurrent) throws DeviceAPIException;

	boolean getActuatorHoldingCurrent() throws DeviceAPIException;

	ActuatorStatus getActuatorStatus() throws DeviceAPIException;

	/**
	 * Positions are passed as raw ints. getActuatorPosition returns a boxed Integer, so unboxing
	 * it into an int throws NullPointerException if null comes back.
	 */
	void initializePiston() throws DeviceAPIException;

	void setActuatorPosition(int position) throws DeviceAPIException;

	Integer getActuatorPosition() throws DeviceAPIException;

	void setActuatorOriginPosition(int originPosition) throws DeviceAPIException;

	void setActuatorType(ActuatorType pipetType) throws DeviceAPIException;

	ActuatorType getActuatorType() throws DeviceAPIException;

	void setBeeperStatus(BeepStatus beeperStatus) throws DeviceAPIException;

	/**
	 * Component status comes back as a map keyed by ComponentType, and the same key type selects
	 * the target of activateBootloader and downloadFirmware.
	 */
	Map<ComponentType, ComponentStatus> getComponentsStatus() throws DeviceAPIException;

	void activateBootloader(ComponentType componentType) throws DeviceAPIException;

	void downloadFirmware(ComponentType componentType, File firmwareArchive) throws DeviceAPIException;

	/**
	 * Both identifier reads return PipetmanMIdentifier, so the type alone does not tell their
	 * results apart.
	 */
	PipetmanMIdentifier getPipetmanMIdentifier() throws DeviceAPIException;

	PipetmanMIdentifier getPipetmanFullIdentifier() throws DeviceAPIException;

	PipetteModel getPipetteModel() throws DeviceAPIException;

	void setPipetteModel(PipetteModel type) throws DeviceAPIException;

	/**
	 * Adjustment log records are read by an int level. saveRecordAdjustmentLog takes no level, so
	 * it acts on whatever set the implementation defines.
	 */
	void saveRecordAdjustmentLog() throws DeviceAPIException;

	RecordAdjustmentLog getRecordAdjustmentLog(int level) throws DeviceAPIException;

	/**
	 * Both calls take no arguments, so they cannot be limited to one adjustment variant through
	 * this interface.
	 */
	void restoreFactoryAdjustmentSettings() throws DeviceAPIException;

	void removeAdjustmentSettings() throws DeviceAPIException;

	/**
	 * The factory, first-factory and customer variants all share VolumeAdjustment, and the
	 * preadjustment and current stroke variants share StrokeAdjustment. The type system therefore
	 * does not stop a value read from one variant being written to another.
	 */
	VolumeAdjustment getFactoryVolumeAdjustment() throws DeviceAPIException;

	void setFactoryVolumeAdjustment(VolumeAdjustment volumeAdjustment) throws DeviceAPIException;

	void setFirstVolumeFactoryAdjustment(VolumeAdjustment volumeAdjustment) throws DeviceAPIException;

	VolumeAdjustment getFirstVolumeFactoryAdjustment() throws DeviceAPIException;

	VolumeAdjustment getCustomerVolumeAdjustment() throws DeviceAPIException;

	void setCustomerVolumeAdjustment(VolumeAdjustment volumeAdjustment) throws DeviceAPIException;

	void setPreadjustmentStroke(StrokeAdjustment strokeAdjustment) throws DeviceAPIException;

	StrokeAdjustment getPreadjustmentStroke() throws DeviceAPIException;

	void setCurrentStrokeAdjustment(StrokeAdjustment strokeAdjustment) throws DeviceAPIException;

	StrokeAdjustment getCurrentStrokeAdjustment() throws DeviceAPIException;

	/**
	 * The button activation counter is written as a whole object, while the last activated button
	 * type is read-only.
	 */
	ButtonActivationCounter getButtonActivationCounter() throws DeviceAPIException;

	void setButtonActivationCounter(ButtonActivationCounter buttonActivationCounter) throws DeviceAPIException;

	/**
	 * Button beep status can be read and written. setBeeperStatus above uses the same BeepStatus
	 * type but has no getter.
	 */
	void setButtonBeepStatus(BeepStatus beepStatus) throws DeviceAPIException;

	BeepStatus getButtonBeepStatus() throws DeviceAPIException;

	ButtonType getLastActivatedButtonType() throws DeviceAPIException;

	/************** Protocols ******************************/

	Collection<ProtocolIdentifier> getAllPipetteProtocols() throws DeviceAPIException;

	/**
	 * Protocols are listed as identifiers, downloaded as full Protocol objects and erased by
	 * identifier. An identifier returned by getAllPipetteProtocols is what eraseProtocol takes.
	 */
	void downloadProtocol(Protocol protocol) throws DeviceAPIException;

	void eraseProtocol(ProtocolIdentifier protocolIdentifier) throws DeviceAPIException;

	/**
	 * These bulk erase and restore calls take no arguments, so nothing in their signatures limits
	 * what they affect.
	 */
	void eraseAllSettings() throws DeviceAPIException;

	void eraseAllRecordLogs() throws DeviceAPIException;

	void restoreConfigurationSettings() throws DeviceAPIException;
}
