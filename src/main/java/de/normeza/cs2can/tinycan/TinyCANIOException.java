/*
 * Wraps TinyCAN channel failures as a gateway exception; protected constructors limit creation to
 * this package and subclasses.
 */
package de.normeza.cs2can.tinycan;

import de.normeza.cs2udp.CS2CANException;

/**
 * IOException thrown by the TinyCAN gateway.
 *
 */
public class TinyCANIOException extends CS2CANException {

	protected TinyCANIOException(String msg) {
		super(msg);
	}



	protected TinyCANIOException(String msg, Throwable e) {
		super(msg, e);
	}

}
