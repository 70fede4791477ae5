package de.normeza.can.canusb;

/**
 * Acceptance code of a channel's receive filter.
 */
public enum AcceptanceCode
{
	AcceptAll(0x00000000);

	final int value;

	private AcceptanceCode(int value)
	{
		this.value = value;
	}
}
