package de.normeza.cs2can.gateway;

import de.normeza.cs2can.Status;

/**
 * Interface for status logging of the gateway.
 *
 */
public interface StatusLogger {

	/**
	 * Log status.
	 *
	 * @param status status
	 * @param msg status message
	 */
	public void logStatus(Status status, String msg);
	
}
