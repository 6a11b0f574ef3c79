package com.ralmevio.eobject.device.api;

/**
 * Marks an entity that can be listed page by page.
 */
public interface IPaginatedEntity {

}
