package de.normeza.cs2udp;

/**
 * A message could not be delivered.
 * 
 */
public class MessageLostException extends CS2CANException
{
	/**
	 * Instantiates a new message lost exception.
	 * 
	 * @param s the message
	 * @param msg the lost CS2 CAN message
	 */
	public MessageLostException(String s, CS2CANMessage msg)
	{
		// Appends the lost message, as UDPFormatException appends its packet.
		super(s + "\n" + msg);
	}

	/**
	 * Instantiates a new message lost exception.
	 * 
	 * @param s the message
	 * @param msg the lost CS2 CAN message
	 * @param cause the cause
	 */
	public MessageLostException(String s, CS2CANMessage msg, Throwable cause)
	{
		super(s + "\n" + msg, cause);
	}
}
