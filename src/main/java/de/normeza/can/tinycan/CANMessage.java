package de.normeza.can.tinycan;

/**
 * A CAN frame as the Tiny-CAN driver sends and receives it.
 */
public interface CANMessage
{
	public int getId();

	/**
	 * @return true for a frame this adapter transmitted (TxD)
	 */
	public boolean isTransmitted();

	public boolean isReserved();

	public boolean isRemoteTransmitionRequest();

	/**
	 * @return true for a 29-bit ID
	 */
	public boolean isExtendedFrameFormat();

	public byte getSource();

	public int getSeconds();

	public int getMicroSeconds();

	public byte getLength();

	public byte[] getData();
}
