package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.Firmware;

import java.util.List;

/**
 * Operations on firmwares
 * 
 *
 */
public interface FirmwareService {

	/**
	 * Creates a the firmware
	 * 
	 * @param firmware
	 *            the firmware to create
	 * @return the created firmware
	 */
	public Firmware create(Firmware firmware);

	/**
	 * Gets the firmware for the given ID.
	 * 
	 * @param id
	 *            the id
	 * @return the found firmware
	 */
	Firmware get(String id);

	/**
	 * Gets the last firmware releases.
	 * 
	 * @param firmwareId
	 *            the firmware ID
	 * @return the found firmware else null
	 */
	public Firmware getLastReleases(String firmwareId);

	/**
	 * Gets a list of the firmwares.
	 * 
	 * @return the list of the firmwares
	 */
	public List<Firmware> list();

	/**
	 * Removes the firmware for the given ID.
	 * 
	 * @param id
	 *            the firmware ID
	 */
	void remove(String id);

	/**
	 * Updates a firmware and returns it.
	 * 
	 * @param firmware
	 *            the firmware to update
	 */
	public Firmware update(Firmware firmware);
}
