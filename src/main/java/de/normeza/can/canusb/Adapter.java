package de.normeza.can.canusb;

/**
 * A CANUSB adapter, known by its serial number.
 */
public class Adapter
{
	private String serialNumber;
	private Bitrate bitrate;

	Adapter(String serialNumber, Bitrate bitrate)
	{
		this.serialNumber = serialNumber;
		this.bitrate = bitrate;
	}

	/**
	 * Open a channel to the CAN bus.
	 * 
	 * @return the open channel
	 * @throws CANUSBException when the driver can't open the adapter
	 */
	public Channel openChannel(Bitrate bitrate, AcceptanceCode acceptanceCode, AcceptanceMask acceptanceMask, Flag[] flags) throws CANUSBException
	{
		int flagBits = 0;
		for (Flag flag : flags)
			flagBits |= flag.value;
		int handle = Library.driver().canusb_Open(this.serialNumber, bitrate.toString(), acceptanceCode.value, acceptanceMask.value, flagBits);
		// Handles are positive, errors zero or negative.
		if (handle <= 0)
			throw new CANUSBException(handle, "canusb_Open");
		return new Channel(handle);
	}

	public String getSerialNumber()
	{
		return this.serialNumber;
	}

	@Override
	public String toString()
	{
		return "CANUSB #" + this.serialNumber + " (" + this.bitrate + " kbps)";
	}
}
