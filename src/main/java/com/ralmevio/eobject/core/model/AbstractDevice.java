package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.core.model.enums.DeviceStatus;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of every device; identity rests on id alone, and subclasses decide isGateway.
 */
public abstract class AbstractDevice implements EObjectEntity, IPaginatedEntity, Serializable, Comparable<AbstractDevice>
{
	/**
	 * Field names that a remote update of general attributes must not touch, matched by exact
	 * name.
	 */
	public static final List<String>	FORBIDDEN_GENERAL_ATTRIBUTES_REMOTE_UPDATE	= Arrays.asList("serialVersionUID", "GENERAL_ATTRIBUTE", "IMPORT_GATEWAYS_XSD", "id",
																								"status", "version");
	public static final String			GENERAL_ATTRIBUTE							= "general";
	private static final long			serialVersionUID							= 1L;

	/**
	 * Left null until first read; getPendingAttributes creates it on demand.
	 */
	private Set<PendingAttribute>		pendingAttributes;

	private Company						company;

	private String						configId;
	private String						deviceType;
	private Set<Service>				services									= new HashSet<Service>();
	private Set<DynamicAttribute>		dynamicAttributes							= new HashSet<DynamicAttribute>();
	private String						friendlyName;
	private String						id;
	private String						manufacturer;
	private String						manufacturerURL;
	private String						modelDescription;
	private String						modelName;
	private String						modelNumber;
	private String						serialNumber;
	private String						udn;
	/**
	 * Boxed, so it may be null, while its getter and setter use int.
	 */
	private Integer						upc;
	private String						firmwareVersion;
	private String						firmwareName;
	private String						softwareVersion;
	private String						softwareName;
	private String						uri;
	private String						macAddress;
	private String						ipAddress;

	private DeviceStatus				status;

	/**
	 * Every pair of devices compares as equal, so sorting keeps the input order and a sorted set
	 * would keep only one device.
	 */
	@Override
	public int compareTo(AbstractDevice o)
	{
		return 0;
	}

	/**
	 * Devices of the same class are equal only by matching non-null id; a device without id equals
	 * only itself.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}

		if (id == null)
		{
			return false;
		}

		return id.equals(((AbstractDevice) obj).getId());
	}

	/**
	 * @return the company
	 */
	public final Company getCompany()
	{
		return this.company;
	}

	/**
	 * @return the configId
	 */
	public final String getConfigId()
	{
		return this.configId;
	}

	/**
	 * @return the deviceType
	 */
	public final String getDeviceType()
	{
		return this.deviceType;
	}

	/**
	 * @return the dynamicAttributes
	 */
	public final Set<DynamicAttribute> getDynamicAttributes()
	{
		return this.dynamicAttributes;
	}

	/**
	 * @return the firmwareName
	 */
	public final String getFirmwareName()
	{
		return this.firmwareName;
	}

	/**
	 * @return the firmwareVersion
	 */
	public final String getFirmwareVersion()
	{
		return this.firmwareVersion;
	}

	/**
	 * @return the friendlyName
	 */
	public final String getFriendlyName()
	{
		return this.friendlyName;
	}

	/**
	 * @return the id
	 */
	@Override
	public final String getId()
	{
		return this.id;
	}

	/**
	 * @return the ipAddress
	 */
	public final String getIpAddress()
	{
		return this.ipAddress;
	}

	/**
	 * @return the macAddress
	 */
	public final String getMacAddress()
	{
		return this.macAddress;
	}

	/**
	 * @return the manufacturer
	 */
	public final String getManufacturer()
	{
		return this.manufacturer;
	}

	/**
	 * @return the manufacturerURL
	 */
	public final String getManufacturerURL()
	{
		return this.manufacturerURL;
	}

	/**
	 * @return the modelDescription
	 */
	public final String getModelDescription()
	{
		return this.modelDescription;
	}

	/**
	 * @return the modelName
	 */
	public final String getModelName()
	{
		return this.modelName;
	}

	/**
	 * @return the modelNumber
	 */
	public final String getModelNumber()
	{
		return this.modelNumber;
	}

	/**
	 * @return the pendingAttributes
	 */
	public final Set<PendingAttribute> getPendingAttributes()
	{
		if (this.pendingAttributes == null)
		{
			this.pendingAttributes = new HashSet<PendingAttribute>();
		}
		return this.pendingAttributes;
	}

	/**
	 * @return the serialNumber
	 */
	public final String getSerialNumber()
	{
		return this.serialNumber;
	}

	/**
	 * @return the services
	 */
	public final Set<Service> getServices()
	{
		return this.services;
	}

	/**
	 * @return the softwareName
	 */
	public final String getSoftwareName()
	{
		return this.softwareName;
	}

	/**
	 * @return the softwareVersion
	 */
	public final String getSoftwareVersion()
	{
		return this.softwareVersion;
	}

	/**
	 * @return the status
	 */
	public final DeviceStatus getStatus()
	{
		return this.status;
	}

	/**
	 * @return the udn
	 */
	public final String getUdn()
	{
		return this.udn;
	}

	/**
	 * @return the upc
	 */
	public final int getUpc()
	{
		// 0 while upc has never been set.
		return this.upc == null ? 0 : this.upc;
	}

	/**
	 * @return the uri
	 */
	public final String getUri()
	{
		return this.uri;
	}

	/**
	 * Consistent with equals: all devices without id share hash 0.
	 */
	@Override
	public int hashCode()
	{
		return id == null ? 0 : id.hashCode();
	}

	public abstract boolean isGateway();

	/**
	 * @param company
	 *            the company to set
	 */
	public final void setCompany(Company company)
	{
		this.company = company;
	}

	/**
	 * @param configId
	 *            the configId to set
	 */
	public final void setConfigId(String configId)
	{
		this.configId = configId;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public final void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}

	/**
	 * @param dynamicAttributes
	 *            the dynamicAttributes to set
	 */
	public final void setDynamicAttributes(Set<DynamicAttribute> dynamicAttributes)
	{
		this.dynamicAttributes = dynamicAttributes;
	}

	/**
	 * @param firmwareName
	 *            the firmwareName to set
	 */
	public final void setFirmwareName(String firmwareName)
	{
		this.firmwareName = firmwareName;
	}

	/**
	 * @param firmwareVersion
	 *            the firmwareVersion to set
	 */
	public final void setFirmwareVersion(String firmwareVersion)
	{
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * @param friendlyName
	 *            the friendlyName to set
	 */
	public final void setFriendlyName(String friendlyName)
	{
		this.friendlyName = friendlyName;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public final void setId(String id)
	{
		this.id = id;
	}

	/**
	 * @param ipAddress
	 *            the ipAddress to set
	 */
	public final void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	/**
	 * @param macAddress
	 *            the macAddress to set
	 */
	public final void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	/**
	 * @param manufacturer
	 *            the manufacturer to set
	 */
	public final void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}

	/**
	 * @param manufacturer
	 *            the manufacturerURL to set
	 */
	public final void setManufacturerURL(String manufacturer)
	{
		this.manufacturerURL = manufacturer;
	}

	/**
	 * @param modelDescription
	 *            the modelDescription to set
	 */
	public final void setModelDescription(String modelDescription)
	{
		this.modelDescription = modelDescription;
	}

	/**
	 * @param modelName
	 *            the modelName to set
	 */
	public final void setModelName(String modelName)
	{
		this.modelName = modelName;
	}

	/**
	 * @param modelNumber
	 *            the modelNumber to set
	 */
	public final void setModelNumber(String modelNumber)
	{
		this.modelNumber = modelNumber;
	}

	/**
	 * @param pendingAttributes
	 *            the pendingAttributes to set
	 */
	public final void setPendingAttributes(Set<PendingAttribute> pendingAttributes)
	{
		this.pendingAttributes = pendingAttributes;
	}

	/**
	 * @param serialNumber
	 *            the serialNumber to set
	 */
	public final void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	/**
	 * @param services
	 *            the services to set
	 */
	public final void setServices(Set<Service> services)
	{
		this.services = services;
	}

	/**
	 * @param softwareName
	 *            the softwareName to set
	 */
	public final void setSoftwareName(String softwareName)
	{
		this.softwareName = softwareName;
	}

	/**
	 * @param softwareVersion
	 *            the softwareVersion to set
	 */
	public final void setSoftwareVersion(String softwareVersion)
	{
		this.softwareVersion = softwareVersion;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public final void setStatus(DeviceStatus status)
	{
		this.status = status;
	}

	/**
	 * @param udn
	 *            the udn to set
	 */
	public final void setUdn(String udn)
	{
		this.udn = udn;
	}

	/**
	 * @param upc
	 *            the upc to set
	 */
	public final void setUpc(int upc)
	{
		this.upc = upc;
	}

	/**
	 * @param uri
	 *            the uri to set
	 */
	public final void setUri(String uri)
	{
		this.uri = uri;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(this.id);
		sb.append(", configId=").append(this.configId);
		sb.append(", deviceType=").append(this.deviceType);
		sb.append(", friendlyName=").append(this.friendlyName);
		sb.append(", manufacturer=").append(this.manufacturer);
		sb.append(", manufacturerURL=").append(this.manufacturerURL);
		sb.append(", modelDescription=").append(this.modelDescription);
		sb.append(", modelName=").append(this.modelName);
		sb.append(", modelNumber=").append(this.modelNumber);
		sb.append(", serialNumber=").append(this.serialNumber);
		sb.append(", udn=").append(this.udn);
		sb.append(", upc=").append(this.upc);
		sb.append(", firmwareVersion=").append(this.firmwareVersion);
		sb.append(", firmwareName=").append(this.firmwareName);
		sb.append(", softwareVersion=").append(this.softwareVersion);
		sb.append(", softwareName=").append(this.softwareName);
		sb.append(", uri=").append(this.uri);
		sb.append(", macAddress=").append(this.macAddress);
		sb.append(", ipAddress=").append(this.ipAddress);
		sb.append(", status=").append(this.status);

		return sb.toString();
	}

	/**
	 * Sets each service and dynamic attribute to point back to this device, keeping both sides of
	 * the link in step; call after replacing either set.
	 */
	public void updateDeviceOfServicesAndDynamicAttributes()
	{
		for (Service service : this.services)
		{
			service.setDevice(this);
		}
		for (DynamicAttribute dynamicAttribute : this.dynamicAttributes)
		{
			dynamicAttribute.setDevice(this);
		}
	}

	/**
	 * Groups the dynamic attributes by their group, each list sorted.
	 */
	protected Map<String, List<DynamicAttribute>> getDynamicAttributesByGroup()
	{
		Map<String, List<DynamicAttribute>> res = new HashMap<String, List<DynamicAttribute>>();
		for (DynamicAttribute da : this.dynamicAttributes)
		{
			String group = da.getGroup();
			if (res.get(group) == null)
			{
				res.put(group, new ArrayList<DynamicAttribute>());
			}

			res.get(group).add(da);
		}

		for (Object group : res.keySet())
		{
			Collections.sort(res.get(group));
		}

		return res;
	}

	/**
	 * Wraps the grouped attributes in a map keyed by this device's id, which may be null.
	 */
	public Map<String, Map<String, List<DynamicAttribute>>> getGatewayDynamicAttributes()
	{
		Map<String, Map<String, List<DynamicAttribute>>> res = new HashMap<String, Map<String, List<DynamicAttribute>>>();
		res.put(this.getId(), this.getDynamicAttributesByGroup());

		return res;
	}

}
