/*
 * Maps CAN frames between CANMessage and the CANUSB driver's packed struct: one constructor packs
 * any frame for canusb_Write, the other reads one from the callback's native pointer, and the
 * getters unpack the flags byte.
 */
package de.normeza.can.canusb;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;

/**
 * The driver's packed CANMsg: uint32 id, uint32 timestamp, uint8 flags, uint8 len, uint8 data[8].
 */
@Structure.FieldOrder({"id", "timestamp", "flags", "len", "data"})
public class CANMsg extends Structure implements CANMessage
{
	private static final int EXTENDED = 0x80;
	private static final int REMOTE   = 0x40;
	private static final int RESERVED = 0x3F;

	public int id;
	public int timestamp;
	public byte flags;
	public byte len;
	public byte[] data = new byte[8];

	/**
	 * Copy of a frame, for writing.
	 */
	CANMsg(CANMessage msg)
	{
		// No alignment, so the fields sit back to back as in the packed C struct.
		super(ALIGN_NONE);
		this.id = msg.getId();
		this.timestamp = msg.getTimestamp();
		// E.g. extended, not remote, reserved 5 gives 0x80 | 0x05 = 0x85.
		this.flags = (byte)((msg.isExtendedID() ? EXTENDED : 0) | (msg.isRemoteFrame() ? REMOTE : 0) | (msg.getReserver() & RESERVED));
		this.len = msg.getLength();
		// copyOf pads or cuts to exactly 8 bytes, the size of the data array in the struct.
		this.data = Arrays.copyOf(msg.getData(), 8);
	}

	/**
	 * Copy of a frame in the driver's memory.
	 */
	CANMsg(Pointer msg)
	{
		super(msg, ALIGN_NONE);
		read();
	}

	@Override
	public int getId()
	{
		return this.id;
	}

	@Override
	public int getTimestamp()
	{
		return this.timestamp;
	}

	@Override
	public boolean isExtendedID()
	{
		return (this.flags & EXTENDED) != 0;
	}

	@Override
	public boolean isRemoteFrame()
	{
		return (this.flags & REMOTE) != 0;
	}

	@Override
	public byte getReserver()
	{
		return (byte)(this.flags & RESERVED);
	}

	@Override
	public byte getLength()
	{
		return this.len;
	}

	@Override
	public byte[] getData()
	{
		return Arrays.copyOf(this.data, this.len);
	}
}
