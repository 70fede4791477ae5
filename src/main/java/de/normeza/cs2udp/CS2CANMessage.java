package de.normeza.cs2udp;

/**
 * CS2 CAN message. Its 29-bit ID holds the priority (bits 25-28), the command (bits 17-24), the
 * response flag (bit 16) and the hash of the sender (bits 0-15); up to 8 data bytes follow.
 * 
 */
public abstract class CS2CANMessage
{
	/**
	 * @return priority, 0 to 15
	 */
	public abstract byte getPriority();

	/**
	 * @return command byte, see {@link Command}
	 */
	public abstract byte getCommand();

	/**
	 * @return true if this message answers another one
	 */
	public abstract boolean isResponse();

	/**
	 * @return hash of the sender
	 */
	public abstract short getHash();

	/**
	 * @return number of data bytes
	 */
	public abstract byte getLength();

	/**
	 * @return data bytes
	 */
	public abstract byte[] getData();

	/**
	 * Readable form of all fields, e.g. "Priority 0, Command 0x18, Response true, Hash 0x4711,
	 * Length 2, Data 01 ff".
	 * 
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		s.append("Priority ").append(getPriority());
		s.append(", Command 0x").append(Integer.toHexString(getCommand() & 0xFF));
		s.append(", Response ").append(isResponse());
		s.append(", Hash 0x").append(Integer.toHexString(getHash() & 0xFFFF));
		s.append(", Length ").append(getLength());
		s.append(", Data");
		for (byte b : getData())
		{
			s.append(String.format(" %02x", b));
		}
		return s.toString();
	}
}
