package de.normeza.cs2udp;

/**
 * Base of all CS2 CAN protocol failures. It is no IOException, so that callers can catch I/O
 * errors and protocol errors side by side.
 * 
 */
public class CS2CANException extends Exception
{
	/**
	 * Instantiates a new CS2 CAN exception.
	 * 
	 * @param s the message
	 */
	public CS2CANException(String s)
	{
		super(s);
	}

	/**
	 * Instantiates a new CS2 CAN exception.
	 * 
	 * @param s the message
	 * @param cause the cause
	 */
	public CS2CANException(String s, Throwable cause)
	{
		super(s, cause);
	}
}
