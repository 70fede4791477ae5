package de.normeza.can.tinycan;

import com.sun.jna.Structure;

/**
 * The driver's packed TDeviceStatus: int32 DrvStatus, uint8 CanStatus, uint8 FifoStatus.
 */
@Structure.FieldOrder({"DrvStatus", "CanStatus", "FifoStatus"})
public class TDeviceStatus extends Structure
{
	public int DrvStatus;
	public byte CanStatus;
	public byte FifoStatus;

	TDeviceStatus()
	{
		super(ALIGN_NONE);
	}
}
