/*
 * Maps CAN frames between CANMessage and the Tiny-CAN driver's packed struct, where length,
 * direction, RTR, EFF and source share one Flags int: the empty constructor gives a buffer for
 * CanReceive to fill, the copying one packs a frame for CanTransmit, and the getters unpack Flags.
 */
package de.normeza.can.tinycan;

import com.sun.jna.Structure;

import java.util.Arrays;

/**
 * The driver's packed TCanMsg: uint32 Id, uint32 Flags, uint8 Data[8], uint32 Sec, uint32 USec.
 * Flags: bits 0-3 length, 4 TxD, 5 reserved, 6 RTR, 7 EFF, 8-15 source.
 */
@Structure.FieldOrder({"Id", "Flags", "Data", "Sec", "USec"})
public class TCanMsg extends Structure implements CANMessage
{
	private static final int LENGTH   = 0x0F;
	private static final int TXD      = 0x10;
	private static final int RESERVED = 0x20;
	private static final int RTR      = 0x40;
	private static final int EFF      = 0x80;

	public int Id;
	public int Flags;
	public byte[] Data = new byte[8];
	public int Sec;
	public int USec;

	/**
	 * Empty frame, for reading.
	 */
	TCanMsg()
	{
		// No alignment, matching the packed C layout.
		super(ALIGN_NONE);
	}

	/**
	 * Copy of a frame, for writing.
	 */
	TCanMsg(CANMessage msg)
	{
		this();
		this.Id = msg.getId();
		// E.g. length 3, EFF and source 2 give 3 | 0x80 | 2 << 8 = 0x283; a length above 15 loses
		// its high bits.
		this.Flags = (msg.getLength() & LENGTH) | (msg.isTransmitted() ? TXD : 0) | (msg.isReserved() ? RESERVED : 0)
			| (msg.isRemoteTransmitionRequest() ? RTR : 0) | (msg.isExtendedFrameFormat() ? EFF : 0) | (msg.getSource() & 0xFF) << 8;
		this.Data = Arrays.copyOf(msg.getData(), 8);
		this.Sec = msg.getSeconds();
		this.USec = msg.getMicroSeconds();
	}

	@Override
	public int getId()
	{
		return this.Id;
	}

	@Override
	public boolean isTransmitted()
	{
		return (this.Flags & TXD) != 0;
	}

	@Override
	public boolean isReserved()
	{
		return (this.Flags & RESERVED) != 0;
	}

	@Override
	public boolean isRemoteTransmitionRequest()
	{
		return (this.Flags & RTR) != 0;
	}

	@Override
	public boolean isExtendedFrameFormat()
	{
		return (this.Flags & EFF) != 0;
	}

	@Override
	public byte getSource()
	{
		// Bits 8-15; the byte cast drops the bits above.
		return (byte)(this.Flags >> 8);
	}

	@Override
	public int getSeconds()
	{
		return this.Sec;
	}

	@Override
	public int getMicroSeconds()
	{
		return this.USec;
	}

	@Override
	public byte getLength()
	{
		return (byte)(this.Flags & LENGTH);
	}

	@Override
	public byte[] getData()
	{
		// Only the first length bytes; a length of 9 to 15 pads with zeros.
		return Arrays.copyOf(this.Data, getLength());
	}
}
