package de.normeza.can.canusb;

/**
 * CAN bitrates; toString() gives the driver's bitrate string in kbit/s.
 */
public enum Bitrate
{
	Bitrate250kbps("250");

	private String kbps;

	private Bitrate(String kbps)
	{
		this.kbps = kbps;
	}

	@Override
	public String toString()
	{
		return this.kbps;
	}
}
