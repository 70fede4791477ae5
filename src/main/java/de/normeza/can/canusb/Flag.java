package de.normeza.can.canusb;

/**
 * Flags for opening a channel.
 */
public enum Flag
{
	/** Received frames carry a timestamp */
	Timestamp(0x0001);

	final int value;

	private Flag(int value)
	{
		this.value = value;
	}
}
