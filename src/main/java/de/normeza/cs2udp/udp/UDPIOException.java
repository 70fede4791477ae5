package de.normeza.cs2udp.udp;

import de.normeza.cs2udp.CS2CANException;

/**
 * The Class UDPIOException.
 *
 */
public class UDPIOException extends CS2CANException
{
	/**
	 * Instantiates a new uDPIO exception.
	 *
	 * @param s the message
	 */
	public UDPIOException(String s)
	{
		// Wraps socket failures in the CS2CAN exception type.
		super(s);
	}

	/**
	 * Instantiates a new uDPIO exception.
	 *
	 * @param s the message
	 * @param cause the cause
	 */
	public UDPIOException(String s, Throwable cause)
	{
		// Keeps the original IOException as cause.
		super(s, cause);
	}
}
