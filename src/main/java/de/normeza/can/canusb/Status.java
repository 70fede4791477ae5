package de.normeza.can.canusb;

/**
 * Status bits of a channel: 0x01 receive FIFO full, 0x02 transmit FIFO full, 0x04 error warning,
 * 0x08 data overrun, 0x20 error passive, 0x40 arbitration lost, 0x80 bus error.
 */
public class Status
{
	private int bits;

	Status(int bits)
	{
		this.bits = bits;
	}

	/**
	 * @return true when no status bit is set
	 */
	public boolean isOK()
	{
		return this.bits == 0;
	}

	@Override
	public String toString()
	{
		return "0x" + Integer.toHexString(this.bits);
	}
}
