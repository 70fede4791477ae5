/*
 * Prints each status report as one standard-output line: a fixed tag, the status name, then the
 * message.
 */
package de.normeza.cs2can.gateway;

import de.normeza.cs2can.Status;

/**
 * Default implementation of StatusLogger.
 *
 */
public class DefaultStatusLogger implements StatusLogger {
	
	@Override
	public void logStatus(Status status, String msg) {
		System.out.println("[GB2UDP]\tStatus ["+status.name()+"]: "+msg);
	}

}
