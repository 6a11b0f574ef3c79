package com.ralmevio.eobject.backend.core.action.exception;

/**
 * Exception raised when an update action fails; it starts the rollback.
 */
public class ActionException extends Exception {

	/**
	 * Version id kept fixed; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public ActionException(final String msg) {
		super(msg);
	}

	public ActionException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Used to wrap any throwable from an action, so callers deal with one checked type.
	 */
	public ActionException(final Throwable cause) {
		super(cause);
	}
}
