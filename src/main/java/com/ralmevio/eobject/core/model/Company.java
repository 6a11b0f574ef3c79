/*
 * Company entity that owns the sets of everything tied to a company (users, devices, charts and
 * more), plus a free key-value profile. Identity is the id alone: equals, hashCode and compareTo
 * all read it, so the id should be set before a Company goes into any hash set and stay unchanged
 * there. Charts link both ways, and updateCompaniesOfCharts and preRemove keep the chart side in
 * step with this side's charts set.
 */
package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Company implements EObjectEntity, IPaginatedEntity, Serializable, Comparable<Company>
{
	private static final long serialVersionUID = 1L;

	private String id;
	private Set<User> users;
	private Set<AbstractDevice> devices;
	private Set<ApplicationProfile> applicationProfiles;
	private Set<PlatformLogs> platformLogs;
	private Set<Chart> charts;
	private Set<SIM> sims;
	private Set<MonitoredTask> monitoredTasks;
	private Set<CompanyCommunicationCounter> communicationCounters;
	private Set<MediaProvider> usableMediaProviders;
	private Set<MediaProviderConfig> mediaProviderConfigs;
	private Set<EObjectAlert> usableEObjectAlerts;
	private Set<EObjectAlertConfig> eObjectAlertConfigs;
	private Set<Template> templates;
	private Set<TimeSlot> timeSlots;
	private Set<Firmware> firmwares;
	private String name;
	private String address;
	private String phone;
	private String email;

	private Map<String, String> companyProfile;

	/**
	 * All fifteen sets start empty so callers can add to them at once; companyProfile is left null
	 * and built on first read instead.
	 */
	public Company()
	{
		super();

		this.users = new HashSet<User>();
		this.devices = new HashSet<AbstractDevice>();
		this.applicationProfiles = new HashSet<ApplicationProfile>();
		this.platformLogs = new HashSet<PlatformLogs>();
		this.charts = new HashSet<Chart>();
		this.sims = new HashSet<SIM>();
		this.monitoredTasks = new HashSet<MonitoredTask>();
		this.communicationCounters = new HashSet<CompanyCommunicationCounter>();
		this.usableMediaProviders = new HashSet<MediaProvider>();
		this.mediaProviderConfigs = new HashSet<MediaProviderConfig>();
		this.usableEObjectAlerts = new HashSet<EObjectAlert>();
		this.eObjectAlertConfigs = new HashSet<EObjectAlertConfig>();
		this.templates = new HashSet<Template>();
		this.timeSlots = new HashSet<TimeSlot>();
		this.firmwares = new HashSet<Firmware>();
	}

	/**
	 * Orders by id ignoring case, so "acme" comes before "Beta"; both ids must be non-null.
	 */
	@Override
	public int compareTo(Company o)
	{
		return this.getId().compareToIgnoreCase(o.getId());
	}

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

		// Two distinct Companies without an id are never equal, even if all other fields match.
		if (this.id == null)
		{
			return false;
		}

		return this.id.equals(((Company) obj).getId());
	}

	/**
	 * @return the address
	 */
	public final String getAddress()
	{
		return this.address;
	}

	/**
	 * @return the charts
	 */
	public final Set<Chart> getCharts()
	{
		return this.charts;
	}

	/**
	 * @return the companyProfile
	 */
	public final Map<String, String> getCompanyProfile()
	{
		// Creates the map whenever the field is null, including after setCompanyProfile(null), so
		// this getter never returns null.
		if (this.companyProfile == null)
		{
			this.companyProfile = new HashMap<String, String>();
		}
		return this.companyProfile;
	}

	/**
	 * @return the email
	 */
	public final String getEmail()
	{
		return this.email;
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
	 * @return the name
	 */
	public final String getName()
	{
		return this.name;
	}

	/**
	 * @return the phone
	 */
	public final String getPhone()
	{
		return this.phone;
	}

	/**
	 * @return the usableEObjectAlerts
	 */
	public final Set<EObjectAlert> getUsableEObjectAlerts()
	{
		return this.usableEObjectAlerts;
	}

	/**
	 * @return the usableMediaProviders
	 */
	public final Set<MediaProvider> getUsableMediaProviders()
	{
		return this.usableMediaProviders;
	}

	/**
	 * Companies with no id all hash to 0; this stays consistent with equals, which in that case
	 * treats only the same object as equal.
	 */
	@Override
	public int hashCode()
	{
		return this.id == null ? 0 : this.id.hashCode();
	}

	/**
	 * Detaches this company from every chart before it is removed: each chart's companies
	 * collection drops it, then the local set is emptied. The order matters, because clearing
	 * first would leave the loop nothing to walk and the charts would still point here.
	 */
	public void preRemove()
	{
		for (Chart chart : this.charts)
		{
			chart.getCompanies().remove(this);
		}
		this.charts.clear();
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public final void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * @param charts
	 *            the charts to set
	 */
	public final void setCharts(Set<Chart> charts)
	{
		this.charts = charts;
	}

	/**
	 * @param companyProfile
	 *            the companyProfile to set
	 */
	public final void setCompanyProfile(Map<String, String> companyProfile)
	{
		this.companyProfile = companyProfile;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public final void setEmail(String email)
	{
		this.email = email;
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
	 * @param name
	 *            the name to set
	 */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public final void setPhone(String phone)
	{
		this.phone = phone;
	}

	/**
	 * @param usableEObjectAlerts
	 *            the usableEObjectAlerts to set
	 */
	public final void setUsableEObjectAlerts(Set<EObjectAlert> usableEObjectAlerts)
	{
		this.usableEObjectAlerts = usableEObjectAlerts;
	}

	/**
	 * @param usableMediaProviders
	 *            the usableMediaProviders to set
	 */
	public final void setUsableMediaProviders(Set<MediaProvider> usableMediaProviders)
	{
		this.usableMediaProviders = usableMediaProviders;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(100);

		sb.append("Company [id=").append(this.id).append(", name=").append(this.name).append(", address=").append(this.address).append(", email=")
				.append(this.email).append(", phone=").append(this.phone).append("]");

		return sb.toString();
	}

	/**
	 * Mirrors this side's charts onto each chart's companies collection, the reverse of preRemove;
	 * charts placed here through setCharts or by adding to the set are not linked back until this
	 * runs.
	 */
	public void updateCompaniesOfCharts()
	{
		for (Chart chart : this.charts)
		{
			chart.getCompanies().add(this);
		}
	}
}
