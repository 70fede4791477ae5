package de.normeza.can.tinycan;

/**
 * A Tiny-CAN adapter at a driver index.
 */
public class Adapter
{
	private static final byte OP_CAN_START = 1;
	private static final short CAN_CMD_ALL_CLEAR = 0x0FFF;

	private int index;
	private String serialNumber;

	/**
	 * @param info the driver's "key=value;" text about the hardware; Snr is the serial number
	 */
	Adapter(int index, String info)
	{
		this.index = index;
		for (String entry : info.split(";"))
		{
			String[] keyValue = entry.split("=", 2);
			if (keyValue.length == 2 && keyValue[0].trim().equals("Snr"))
				this.serialNumber = keyValue[1].trim();
		}
	}

	String getSerialNumber()
	{
		return this.serialNumber;
	}

	/**
	 * Open the adapter, set the speed and start the CAN bus.
	 * 
	 * @return the open channel
	 * @throws TinyCANException on a driver error
	 */
	public Channel openChannel(Bitrate bitrate) throws TinyCANException
	{
		Library.Driver driver = Library.driver();
		Library.check(driver.CanDeviceOpen(this.index, "Snr=" + this.serialNumber), "CanDeviceOpen");
		try
		{
			Library.check(driver.CanSetSpeed(this.index, bitrate.speed), "CanSetSpeed");
			Library.check(driver.CanSetMode(this.index, OP_CAN_START, CAN_CMD_ALL_CLEAR), "CanSetMode");
		}
		catch (TinyCANException e)
		{
			driver.CanDeviceClose(this.index);
			throw e;
		}
		return new Channel(driver, this.index);
	}

	@Override
	public String toString()
	{
		return "Tiny-CAN #" + this.serialNumber;
	}
}
