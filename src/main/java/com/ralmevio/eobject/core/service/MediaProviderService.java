package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.MediaProvider;
import com.ralmevio.eobject.core.model.MediaProviderConfig;

import java.util.Collection;

/**
 * Interface for the management of providers configurations
 * 
 *
 */
public interface MediaProviderService {

	/**
	 * Adds the media provider
	 * 
	 * @param companyUniqueName the company unique name
	 * @param providerId        the provider id
	 * @return true if success else false
	 */
	boolean addMediaProvider(String companyUniqueName, String providerId);

	/**
	 * Configures a media provider.
	 * 
	 * @param mediaProviderConfig the configuration to be associated
	 * @return the provider configuration
	 */
	MediaProviderConfig configure(MediaProviderConfig mediaProviderConfig);

	/**
	 * Gets all provider's configuration.
	 * 
	 * @return the list of provider's configuration
	 */
	Collection<MediaProviderConfig> getMediaProviderConfigs();

	/**
	 * Gets the list of the available providers associated for a company.
	 * 
	 * @param companyUniqueName the company unique name
	 * 
	 * @return the list of available providers
	 */
	Collection<MediaProviderConfig> getMediaProviderConfigs(String companyUniqueName);

	/**
	 * Gets the list of the all supported providers.
	 * 
	 * @return the list of providers
	 */
	Collection<MediaProvider> getMediaProviders();

	/**
	 * Gets the list of the available providers.
	 * 
	 * @return the list of available providers
	 */
	Collection<MediaProvider> getUsableMediaProviders();

	/**
	 * Gets the list of the available providers associated for a company.
	 * 
	 * @param companyUniqueName the company unique name
	 * 
	 * @return the list of available providers
	 */
	Collection<MediaProvider> getUsableMediaProviders(String companyUniqueName);
}
