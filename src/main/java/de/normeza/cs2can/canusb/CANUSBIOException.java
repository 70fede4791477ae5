/*
 * Checked exception for CANUSB adapter failures, with an optional underlying cause.
 */
package de.normeza.cs2can.canusb;

import de.normeza.cs2udp.CS2CANException;

/**
 * IOException for the CANUSB device.
 */
public class CANUSBIOException extends CS2CANException {
	
	protected CANUSBIOException(String msg) {
		super(msg);
	}
	
	protected CANUSBIOException(String msg, Throwable e) {
		super(msg, e);
	}

}
