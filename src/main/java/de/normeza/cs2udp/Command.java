package de.normeza.cs2udp;

/**
 * CS2 CAN commands, bits 17-24 of the message ID.
 * 
 */
public enum Command
{
	/** Loc function: loc ID 4 bytes, function 1 byte, value 1 byte to set (5 bytes to ask) */
	LOC_FUNCTION((byte)0x06),
	/** Ping: every participant answers with its UID, software version and device type */
	PING((byte)0x18),
	/** Bootloader CAN: data 00 00 00 00 11 starts the track box's application */
	BOOTLOADER_CAN((byte)0x1B);

	/** Command byte */
	private byte id;

	private Command(byte id)
	{
		this.id = id;
	}

	/**
	 * Get the command byte.
	 * 
	 * @return command byte
	 */
	public byte getID()
	{
		return this.id;
	}
}
