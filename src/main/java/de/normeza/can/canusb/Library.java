package de.normeza.can.canusb;

import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * JNA binding of the LAWICEL CANUSB driver (canusbdrv). The native library is opened on first use
 * after {@link #load()}, so that a jna.library.path set in between is honoured.
 */
public class Library
{
	/**
	 * The driver functions with their C signatures; CANHANDLE is a 32-bit int.
	 */
	interface Driver extends com.sun.jna.Library
	{
		int canusb_Open(String szID, String szBitrate, int acceptance_code, int acceptance_mask, int flags);
		int canusb_Close(int handle);
		int canusb_Write(int handle, CANMsg msg);
		int canusb_Status(int handle);
		int canusb_setReceiveCallBack(int handle, ReceiveFunction fn);
		int canusb_getFirstAdapter(byte[] szAdapter, int size);
		int canusb_getNextAdapter(byte[] szAdapter, int size);

		/**
		 * void (*fn)(CANMsg *msg), called from the driver's own thread.
		 */
		interface ReceiveFunction extends Callback
		{
			void invoke(Pointer msg);
		}
	}

	private static boolean loaded = false;
	private static Driver driver;

	/**
	 * Make the driver available; it is opened on first use.
	 */
	public static synchronized void load()
	{
		loaded = true;
	}

	/**
	 * Let the driver go.
	 */
	public static synchronized void unload()
	{
		loaded = false;
		driver = null;
	}

	static synchronized Driver driver()
	{
		if (!loaded)
			throw new IllegalStateException("CANUSB library not loaded!");
		if (driver == null)
			driver = Native.load("canusbdrv", Driver.class);
		return driver;
	}
}
