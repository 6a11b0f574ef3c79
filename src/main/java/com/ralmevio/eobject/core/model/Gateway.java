package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.core.model.enums.CommunicationType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "gateway")
public class Gateway extends AbstractDevice {

	/**
	 * XSD of import Gateways file
	 */
	public static final String IMPORT_GATEWAYS_XSD = "importGateways.xsd";

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(Gateway.class);

	private CommunicationType communicationType;

	/**
	 * Boxed, so it starts null until set.
	 */
	private Long communicationTimeOut;

	private Set<EndDevice> devices = new HashSet<EndDevice>();

	private String imei;

	private String epsg;

	private Set<SIM> sims = new HashSet<SIM>();

	private Set<DeviceCollection> deviceCollections = new HashSet<DeviceCollection>();

	/**
	 * Detach the gateway from its device collections and SIMs before removal
	 */
	public void beforeRemovingGateway() {
		// Remove gateway ref
		for (final DeviceCollection deviceCollection : deviceCollections) {
			// Drops the back-reference on each collection; the loop iterates this gateway's own
			// set, which is only cleared afterwards to avoid concurrent modification.
			deviceCollection.getGateways().remove(this);
		}
		deviceCollections.clear();

		for (final SIM sim : sims) {
			// SIMs stay in this gateway's set but lose their link back to it.
			sim.setGateway(null);
		}
	}

	/**
	 * @return communicationTimeOut
	 */
	public long getCommunicationTimeOut() {
		// 0 when the timeout was never set.
		return communicationTimeOut == null ? 0 : communicationTimeOut;
	}

	/**
	 * @return communicationType
	 */
	public CommunicationType getCommunicationType() {
		return communicationType;
	}

	/**
	 * @return deviceCollections
	 */
	public Set<DeviceCollection> getDeviceCollections() {
		return deviceCollections;
	}

	/**
	 * @return devices
	 */
	public Set<EndDevice> getDevices() {
		return devices;
	}

	/**
	 * @return epsg
	 */
	public String getEpsg() {
		return epsg;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Map<String, List<DynamicAttribute>>> getGatewayDynamicAttributes() {
		// Keyed by device id: the gateway's own entry plus one per end device; a device sharing
		// the gateway's id would overwrite it.
		Map<String, Map<String, List<DynamicAttribute>>> gatewayDynamicAttributes = new HashMap<String, Map<String, List<DynamicAttribute>>>();
		gatewayDynamicAttributes.put(this.getId(), this.getDynamicAttributesByGroup());
		for (AbstractDevice device : this.getDevices()) {
			gatewayDynamicAttributes.put(device.getId(), device.getDynamicAttributesByGroup());
		}
		return gatewayDynamicAttributes;
	}

	/**
	 * @return imei
	 */
	public String getImei() {
		return imei;
	}

	/**
	 * @return sims
	 */
	public Set<SIM> getSims() {
		return sims;
	}

	@Override
	public boolean isGateway() {
		return true;
	}

	/**
	 * @param communicationTimeOut
	 *            communicationTimeOut value for assignment to field
	 */
	public void setCommunicationTimeOut(final long communicationTimeOut) {
		this.communicationTimeOut = communicationTimeOut;
	}

	/**
	 * @param communicationType
	 *            communicationType value for assignment to field
	 */
	public void setCommunicationType(final CommunicationType communicationType) {
		this.communicationType = communicationType;
	}

	/**
	 * @param deviceCollections
	 *            deviceCollections value for assignment to field
	 */
	public void setDeviceCollections(final Set<DeviceCollection> deviceCollections) {
		this.deviceCollections = deviceCollections;
	}

	/**
	 * @param devices
	 *            devices value for assignment to field
	 */
	public void setDevices(final Set<EndDevice> devices) {
		this.devices = devices;
	}

	/**
	 * @param epsg
	 *            epsg value for assignment to field
	 */
	public void setEpsg(final String epsg) {
		this.epsg = epsg;
	}

	/**
	 * @param imei
	 *            imei value for assignment to field
	 */
	public void setImei(final String imei) {
		this.imei = imei;
	}

	/**
	 * @param sims
	 *            sims value for assignment to field
	 */
	public void setSims(final Set<SIM> sims) {
		this.sims = sims;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "Gateway [communicationType=" + communicationType
				+ ", communicationTimeOut=" + communicationTimeOut + ", imei=" + imei
				+ ", epsg=" + epsg + ", " + super.toString() + "]";
	}

	/**
	 * Update gateways, devices, deviceCollections, sims
	 */
	public void updateGatewayOfDevices() {
		// Re-links both sides after loading or import: devices take this gateway and its company,
		// collections and SIMs point back here.
		for (final EndDevice device : devices) {
			device.setGateway(this);
			device.setCompany(this.getCompany());
		}
		for (final DeviceCollection deviceCollection : deviceCollections) {
			deviceCollection.getGateways().add(this);
		}
		for (final SIM sim : sims) {
			sim.setGateway(this);
		}
	}
}
