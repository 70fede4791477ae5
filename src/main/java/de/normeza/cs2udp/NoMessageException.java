package de.normeza.cs2udp;

/**
 * A device's receive queue is empty.
 * 
 */
public class NoMessageException extends CS2CANException
{
	/**
	 * Instantiates a new no message exception.
	 * 
	 * @param s the message
	 * @param cause the cause
	 */
	public NoMessageException(String s, Throwable cause)
	{
		super(s, cause);
	}
}
