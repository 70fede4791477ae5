package de.normeza.can.canusb;

/**
 * Acceptance mask of a channel's receive filter.
 */
public enum AcceptanceMask
{
	AcceptAll(0xFFFFFFFF);

	final int value;

	private AcceptanceMask(int value)
	{
		this.value = value;
	}
}
