package de.normeza.cs2udp.test;

import de.normeza.cs2udp.CS2CANException;
import de.normeza.cs2udp.CS2CANMessage;
import de.normeza.cs2udp.NoMessageException;
import de.normeza.cs2udp.udp.UDPDevice;

import java.io.IOException;

/**
 * UDP logger interface for Central Station 2
 * 
 */
public class Logger
{
	/** Port of the Central Station for receiving control commands */
	public final static int RECEIVEPORT = 15731;
	/** Port the Central Station sends its messages to */
	public static final int SENDPORT = 15730;
	/** Fixed length of an UDP message */
	public static final int PACKETLENGTH = 13;

	/**
	 * Shutdown hook for closing an open device
	 * 
	 */
	private static class ShutdownHook extends Thread
	{
		private boolean isShutDown = false;
		private UDPDevice device;

		/**
		 * Creates a new shutdown hook for a device
		 * @param device device to shut down
		 */
		protected ShutdownHook(final UDPDevice device)
		{
			this.device = device;
		}

		/**
		 * @see Thread#run()
		 */
		@Override
		public void run()
		{
			// Set before closing so isShutDown() reports true even if close fails.
			this.isShutDown = true;

			this.device.close();

			System.out.println("INFO: UDP device terminated.");
		}

		/**
		 * Check shutdown state
		 * @return true if shutdown hook was run
		 */
		boolean isShutDown()
		{
			return this.isShutDown;
		}
	}

	/**
	 * The main function.
	 * 
	 * @param args
	 *            console arguments
	 * @throws IOException on I/O errors
	 * @throws CS2CANException on protocol failures
	 */
	public static void main(String[] args) throws IOException, CS2CANException
	{
		// Banner only; nothing after it depends on this output.
		System.out.println("###############################");
		System.out.println("# CS2 UDP Logger V1.0.1003  #");
		System.out.println("# (C) 2015 by Erik Mustermann #");
		System.out.println("#  @see hobbyrailway.example  #");
		System.out.println("###############################");
		System.out.println();

		// communication settings
		String server = "127.0.0.1"; // IP or name of UDP server

		// parse arguments
		String arg;
		// argPos is advanced inside the loop, so an option that takes a value consumes two
		// entries.
		for (int argPos = 0; argPos < args.length;)
		{
			arg = args[argPos++];

			try
			{
				switch (arg)
				{
					case "-server":
						// A trailing "-server" with no value throws here after argPos has passed
						// the array end, so the warning below is printed and the loop ends.
						server = args[argPos++];
						break;

					default:
						System.err.println("[WARN]\tUnkown argument \"" + arg + "\"!");
						break;
				}
			}
			catch (ArrayIndexOutOfBoundsException ex)
			{
				System.err.println("[WARN]\tMissing parameter for option \"" + arg + "\"!");
			}
		}

		// initialize device
		UDPDevice device = new UDPDevice(server);
		Runtime.getRuntime().addShutdownHook(new ShutdownHook(device));

		boolean goon = true;
		try
		{
			// The hash is a short widened to int, so a negative hash prints with a leading ffff.
			System.out.println("Connected to UDP device " + server + " using hash 0x" + Integer.toHexString(device.getHash()) + "...");

			CS2CANMessage msg;
			// goon never changes, so this runs until the process is stopped; the finally block
			// still closes the sockets on an exception.
			while (goon)
			{
				// readMessage waits without timeout while the queue is empty, so the pause below
				// only spaces out retries.
				try
				{
					// wait for messages
					msg = device.readMessage();
					
					// print message
					System.out.println(msg);
				}
				catch (NoMessageException ex)
				{
					// wait for next packet
					sleep(100);
				}
			}
		}
		finally
		{
			// close device
			device.close();
		}
	}

	/**
	 * An interrupt only cuts the pause short; it is swallowed and the thread's interrupt flag
	 * stays cleared.
	 */
	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException ex)
		{
		}
	}
}
