package de.normeza.can.canusb;

import com.sun.jna.Native;

import java.util.NoSuchElementException;

/**
 * Lists the CANUSB adapters the driver knows.
 */
public class AdapterIterator
{
	private static final int SERIALLENGTH = 32;

	private Bitrate bitrate;
	private int count = 0;
	private int position = 0;

	/**
	 * @param bitrate bitrate the adapters are searched for
	 */
	public AdapterIterator(Bitrate bitrate)
	{
		this.bitrate = bitrate;
	}

	/**
	 * @return the first adapter, then the next one on each call
	 * @throws NoSuchElementException when there is none
	 */
	public Adapter next()
	{
		byte[] serial = new byte[SERIALLENGTH];
		int found;
		if (this.position == 0)
			found = this.count = Library.driver().canusb_getFirstAdapter(serial, serial.length);
		else
			found = (this.position < this.count) ? Library.driver().canusb_getNextAdapter(serial, serial.length) : 0;
		if (found <= 0)
			throw new NoSuchElementException("No more CANUSB adapters!");
		this.position++;
		return new Adapter(Native.toString(serial), this.bitrate);
	}

	/**
	 * @return the next adapter with this serial number
	 * @throws NoSuchElementException when there is none
	 */
	public Adapter next(String serialNumber)
	{
		Adapter adapter;
		do
		{
			adapter = next();
		}
		while (!adapter.getSerialNumber().equals(serialNumber));
		return adapter;
	}
}
