package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.EObjectAlert;
import com.ralmevio.eobject.core.model.EObjectAlertConfig;

import java.util.Collection;

/**
 * Defines different call order to create and configure all EObjectAlert and
 * their configuration
 * 
 *
 */
public interface EObjectAlertService {

	/**
	 * Call order to create a new configuration of EObjectAlert Call order
	 * verifies all attribute of configuration is coherent
	 * 
	 * @param config
	 *            the configuration
	 * @return the configuration
	 */
	EObjectAlertConfig configure(EObjectAlertConfig config);

	/**
	 * Call order to associate a new EObjectAlert ans a company or a user
	 * 
	 * @param eObjectAlertConfig
	 * @param alertConfig
	 * @return true if success else false
	 */
	boolean addEObjectAlert(String eObjectAlertConfig, String alertConfig);

	/**
	 * call order list all available alert to eobject. This call order hasn't
	 * any parameter
	 * 
	 * @return a collection of available alerts
	 */
	Collection<EObjectAlert> getEObjectAlerts();

	/**
	 * call order list all available configuration. This call order hasn't any
	 * parameter
	 * 
	 * @return a collection of available configuration
	 */
	Collection<EObjectAlertConfig> getEObjectAlertConfigs();

	/**
	 * call order list all usable alerts to eobject. It hasn't any parameter This
	 * call order is used to get a list of new alerts to give to a user or a
	 * company.
	 * 
	 * @return a collection of usable alerts
	 */
	Collection<EObjectAlert> getUsableEObjectAlerts();

	/**
	 * call order list all alerts associated to a company or a user.
	 * 
	 * @param eObjectAlertConfig
	 * @return a collection of usable alerts
	 */
	Collection<EObjectAlert> getUsableEObjectAlerts(String eObjectAlertConfig);

	/**
	 * Returns alert configurations for the given configuration identifier.
	 */
	Collection<EObjectAlertConfig> getEObjectAlertConfigs(
			String eObjectAlertConfig);
}
