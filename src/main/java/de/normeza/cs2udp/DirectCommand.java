package de.normeza.cs2udp;

/**
 * CS2 CAN message built from its fields or from a raw ID.
 * 
 */
public class DirectCommand extends CS2CANMessage
{
	private byte priority;
	private byte command;
	private boolean response;
	private short hash;
	private byte length;
	private byte[] data;

	/**
	 * Instantiates a message from a raw 29-bit ID.
	 * 
	 * @param id priority bits 25-28, command bits 17-24, response bit 16, hash bits 0-15
	 * @param length number of data bytes
	 * @param data data bytes
	 */
	public DirectCommand(int id, byte length, byte[] data)
	{
		this((byte)((id >> 25) & 0x0F), (byte)((id >> 17) & 0xFF), 0x10000 == (id & 0x10000), (short)(id & 0xFFFF), data);
		this.length = length;
	}

	/**
	 * Instantiates a message from its fields.
	 * 
	 * @param priority priority, 0 to 15
	 * @param command command byte
	 * @param response true if the message answers another one
	 * @param hash hash of the sender
	 * @param data data bytes, at most 8
	 */
	public DirectCommand(byte priority, byte command, boolean response, short hash, byte[] data)
	{
		this.priority = priority;
		this.command = command;
		this.response = response;
		this.hash = hash;
		this.length = (byte)data.length;
		this.data = data;
	}

	@Override
	public byte getPriority()
	{
		return this.priority;
	}

	@Override
	public byte getCommand()
	{
		return this.command;
	}

	@Override
	public boolean isResponse()
	{
		return this.response;
	}

	@Override
	public short getHash()
	{
		return this.hash;
	}

	@Override
	public byte getLength()
	{
		return this.length;
	}

	@Override
	public byte[] getData()
	{
		return this.data;
	}
}
