package de.normeza.can.canusb;

/**
 * A CAN frame as the CANUSB driver sends and receives it.
 */
public interface CANMessage
{
	public int getId();

	/**
	 * @return milliseconds, when the channel was opened with {@link Flag#Timestamp}
	 */
	public int getTimestamp();

	public boolean isExtendedID();

	public boolean isRemoteFrame();

	/**
	 * @return the reserved low 6 bits of the flags
	 */
	public byte getReserver();

	public byte getLength();

	public byte[] getData();
}
