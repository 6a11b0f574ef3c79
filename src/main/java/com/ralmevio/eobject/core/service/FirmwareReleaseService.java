package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.FirmwareRelease;

import java.util.List;

/**
 * Operations on a firmware's release
 * 
 *
 */
public interface FirmwareReleaseService {

	/**
	 * Creates a firmware's release
	 * 
	 * @param firmwareId
	 *            the firmware's ID
	 * @param release
	 *            the firmware's release to create
	 * @return the created release
	 */
	public FirmwareRelease create(String firmwareId, FirmwareRelease release);

	/**
	 * Gets a release for a given ID.
	 * 
	 * @param id
	 *            of the release to retrieve
	 * @return the found release else null
	 */
	public FirmwareRelease get(String id);

	/**
	 * Gets a list of all releases.
	 * 
	 * @param firmwareId
	 *            the firmware ID
	 * @return the found list
	 */
	public List<FirmwareRelease> list(String firmwareId);

	/**
	 * Removes the release
	 * 
	 * @param id
	 *            the release ID
	 */
	void remove(String id);

	/**
	 * Updates a firmware release and returns it.
	 * 
	 * @param firmwareId
	 *            the firmware's ID
	 * @param release
	 *            the firmware's release to update
	 */
	public FirmwareRelease update(String firmwareId, FirmwareRelease release);
}
