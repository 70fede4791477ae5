package de.normeza.can.tinycan;

import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * JNA binding of the MHS Tiny-CAN driver (mhstcan). The native library is opened and initialised
 * on first use after {@link #load()}, so that a jna.library.path set in between is honoured.
 */
public class Library
{
	/**
	 * The driver functions with their C signatures; all but the void ones return an error code.
	 */
	interface Driver extends com.sun.jna.Library
	{
		int CanInitDriver(String options);
		void CanDownDriver();
		int CanDeviceOpen(int index, String parameter);
		int CanDeviceClose(int index);
		int CanSetSpeed(int index, short speed);
		int CanSetMode(int index, byte op_mode, short command);
		int CanTransmit(int index, TCanMsg msg, int count);
		/** Returns the number of frames read */
		int CanReceive(int index, TCanMsg msg, int count);
		String CanDrvHwInfo(int index);
		int CanGetDeviceStatus(int index, TDeviceStatus status);
		void CanSetRxEventCallback(RxEvent event);
		void CanSetEvents(short events);

		/**
		 * void (*event)(uint32 index, TCanMsg *msg, int32 count): frames are waiting on that index.
		 */
		interface RxEvent extends Callback
		{
			void invoke(int index, Pointer msg, int count);
		}
	}

	private static boolean loaded = false;
	private static Driver driver;

	/**
	 * Make the driver available; it is opened and initialised on first use.
	 */
	public static synchronized void load()
	{
		loaded = true;
	}

	/**
	 * Shut the driver down, if it was used, and let it go.
	 */
	public static synchronized void unload()
	{
		loaded = false;
		if (driver != null)
		{
			driver.CanDownDriver();
			driver = null;
		}
	}

	static synchronized Driver driver() throws TinyCANException
	{
		if (!loaded)
			throw new IllegalStateException("Tiny-CAN library not loaded!");
		if (driver == null)
		{
			Driver opened = Native.load("mhstcan", Driver.class);
			check(opened.CanInitDriver(null), "CanInitDriver");
			driver = opened;
		}
		return driver;
	}

	/**
	 * Returns non-negative codes, throws the exception of a negative one.
	 */
	static int check(int return_code, String funktion) throws TinyCANException
	{
		if (return_code < 0)
			TinyCANException.throwOnErrorCode(return_code, funktion);
		return return_code;
	}
}
