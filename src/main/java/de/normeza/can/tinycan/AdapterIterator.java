package de.normeza.can.tinycan;

import java.util.NoSuchElementException;

/**
 * Lists the Tiny-CAN adapters the driver knows, by index.
 */
public class AdapterIterator
{
	private int index = 0;

	/**
	 * @return the first adapter, then the next one on each call
	 * @throws NoSuchElementException when there is none
	 * @throws TinyCANException when the driver can't be initialised
	 */
	public Adapter next() throws TinyCANException
	{
		String info = Library.driver().CanDrvHwInfo(this.index);
		if (info == null || info.isEmpty())
			throw new NoSuchElementException("No more Tiny-CAN adapters!");
		return new Adapter(this.index++, info);
	}

	/**
	 * @return the next adapter with this serial number
	 * @throws NoSuchElementException when there is none
	 * @throws TinyCANException when the driver can't be initialised
	 */
	public Adapter next(String serialNumber) throws TinyCANException
	{
		Adapter adapter;
		do
		{
			adapter = next();
		}
		while (!serialNumber.equals(adapter.getSerialNumber()));
		return adapter;
	}
}
