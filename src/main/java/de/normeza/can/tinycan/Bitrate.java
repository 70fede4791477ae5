package de.normeza.can.tinycan;

/**
 * CAN bitrates with the driver's speed value in kbit/s.
 */
public enum Bitrate
{
	Bitrate250kbps((short)250);

	final short speed;

	private Bitrate(short speed)
	{
		this.speed = speed;
	}
}
