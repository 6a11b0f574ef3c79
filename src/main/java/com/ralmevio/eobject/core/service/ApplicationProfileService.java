package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.ApplicationProfile;

import java.util.Collection;

/**
 * Interface for profiles of service supported by eObjects
 * 
 *
 */
public interface ApplicationProfileService {

	/**
	 * Creates a new application profile.
	 * 
	 * @return the created profile
	 */
	public ApplicationProfile create(ApplicationProfile profile);

	/**
	 * Lists profiles, with startIndex and nbElts used when isPaginate is true.
	 */
	Collection<ApplicationProfile> list(boolean isPaginate, int startIndex,
			int nbElts);

	/**
	 * Deletes the application profile with the given ID.
	 */
	void delete(String id);

	/**
	 * Returns the application profile with the given ID.
	 */
	ApplicationProfile get(String id);

}
