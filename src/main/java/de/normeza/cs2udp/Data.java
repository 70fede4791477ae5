package de.normeza.cs2udp;

/**
 * Reads big-endian values from the data bytes of a CS2 CAN message.
 * 
 */
public class Data
{
	/** Message data */
	private byte[] data;

	/**
	 * Instantiates a new data reader.
	 * 
	 * @param data the message data
	 */
	public Data(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Get four bytes as integer, high byte first.
	 * 
	 * @param offset index of the high byte
	 * @return integer value
	 */
	public int getInteger(int offset)
	{
		return (this.data[offset] & 0xFF) << 24 | (this.data[offset + 1] & 0xFF) << 16 | (this.data[offset + 2] & 0xFF) << 8 | (this.data[offset + 3] & 0xFF);
	}

	/**
	 * Get two bytes as short, high byte first.
	 * 
	 * @param offset index of the high byte
	 * @return short value
	 */
	public short getShort(int offset)
	{
		return (short)((this.data[offset] & 0xFF) << 8 | (this.data[offset + 1] & 0xFF));
	}

	/**
	 * Get one byte.
	 * 
	 * @param offset index of the byte
	 * @return byte value
	 */
	public byte getByte(int offset)
	{
		return this.data[offset];
	}
}
