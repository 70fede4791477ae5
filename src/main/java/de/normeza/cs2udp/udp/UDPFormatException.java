package de.normeza.cs2udp.udp;

import de.normeza.cs2udp.CS2CANException;

import java.net.DatagramPacket;
import java.util.Arrays;

/**
 * Invalid UDP packet received
 *
 */
public class UDPFormatException extends CS2CANException
{
	/**
	 * Instantiates a new UDP format exception.
	 *
	 * @param s the message
	 * @param packet the packet
	 */
	public UDPFormatException(String s, DatagramPacket packet)
	{
		// Appends the raw packet bytes as signed decimals, e.g. "[0, 9, 18, 52, ...]".
		super(s + "\n" + Arrays.toString(packet.getData()));

	}

	/**
	 * Instantiates a new UDP format exception.
	 *
	 * @param s the message
	 * @param packet the packet
	 * @param cause the cause
	 */
	public UDPFormatException(String s, DatagramPacket packet, Throwable cause)
	{
		// Same as above, but keeps the underlying cause.
		super(s + "\n" + Arrays.toString(packet.getData()), cause);

	}
}
