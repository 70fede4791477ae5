package de.normeza.cs2udp.udp;

import de.normeza.cs2udp.CS2CANMessage;

import java.util.Arrays;

/**
 * CS2 UDP packet data translation.
 * 
 */
public class UDPMessage extends CS2CANMessage
{
	/** UDP packet data */
	private byte[] data;

	/**
	 * Instantiates a new uDP message.
	 * 
	 * @param data the data
	 */
	public UDPMessage(byte[] data)
	{
		// The array is kept, not copied; later changes by the caller show through.
		this.data = data;
	}

	/**
	 * @see CS2CANMessage#getPriority()
	 */
	@Override
	public byte getPriority()
	{
		return (byte)((this.data[0] >> 1) & 0x0F);
	}

	/**
	 * @see CS2CANMessage#getCommand()
	 */
	@Override
	public byte getCommand()
	{
		return (byte)(((this.data[0] << 7) & 0b10000000) | ((this.data[1] >> 1) & 0b01111111));
	}

	/**
	 * @see CS2CANMessage#isResponse()
	 */
	@Override
	public boolean isResponse()
	{
		if ((this.data[1] & 0b1) == 0b1)
		{
			return true;
		}

		return false;
	}

	/**
	 * @see CS2CANMessage#getHash()
	 */
	@Override
	public short getHash()
	{
		// Byte 2 is the high byte and byte 3 the low byte. The mask stops byte 3's sign from
		// spreading. Example: 0x12, 0xAB gives 0x12AB.
		return (short)(data[2] << 8 & 0xFF00 | data[3] & 0x00FF);
	}

	/**
	 * @see CS2CANMessage#getLength()
	 */
	@Override
	public byte getLength()
	{
		// Returned as stored, without a range check.
		return this.data[4];
	}

	/**
	 * @see CS2CANMessage#getData()
	 */
	@Override
	public byte[] getData()
	{
		// Returns a copy of bytes 5 through 5 + length - 1, e.g. bytes 5..10 for length 6. A
		// length past the array end pads with zeros; a negative length throws.
		return Arrays.copyOfRange(this.data, 5, 5 + getLength());
	}
}
