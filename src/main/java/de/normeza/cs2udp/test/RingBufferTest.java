package de.normeza.cs2udp.test;

import de.normeza.cs2udp.CS2CANException;
import de.normeza.cs2udp.CS2CANMessage;
import de.normeza.cs2udp.Command;
import de.normeza.cs2udp.Data;
import de.normeza.cs2udp.udp.UDPDevice;

import java.io.IOException;

/**
 * CS2UDP queue ring buffer test
 * 
 */
public class RingBufferTest
{
	/** Port of the Central Station for receiving control commands */
	public final static int RECEIVEPORT = 15731;
	/** Port the Central Station sends its messages to */
	public static final int SENDPORT = 15730;
	/** Fixed length of an UDP message */
	public static final int PACKETLENGTH = 13;

	/**
	 * The test.
	 * 
	 * @param args
	 *            console arguments
	 * @throws IOException on I/O errors
	 * @throws CS2CANException on protocol failures
	 */
	public static void main(String[] args) throws IOException, CS2CANException
	{
		System.out.println("###############################");
		System.out.println("# Ring Buffer Test V1.0.1003  #");
		System.out.println("# (C) 2014 by Erik Mustermann #");
		System.out.println("#  @see hobbyrailway.example  #");
		System.out.println("###############################");
		System.out.println();

		// communication settings
		String server = "127.0.0.1"; // IP or name of UDP server

		// parse arguments
		String arg;
		for (int argPos = 0; argPos < args.length;)
		{
			arg = args[argPos++];

			try
			{
				switch (arg)
				{
					case "-server":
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

		boolean goon = true;
		try
		{
			System.out.println("Connected to UDP device " + server + " using hash 0x" + Integer.toHexString(device.getHash()) + "...");

			// start with loc ID 1 / 0
			int startindex = 1;
			// The loc under test is startindex + id, so id also counts how many locs were set
			// before the current round.
			int id = 0;
			while (goon)
			{
				// initialize next loc
				System.out.println("Initializing loc ID " + (startindex + id) + "...");
				// Each round switches F0 on for one more loc, then checks that every loc set so
				// far still reports it.
				device.setLocFunction(startindex + id, (byte)0, (byte)1); // use F0

				// test all locs again
				CS2CANMessage response;
				System.out.println("Testing loc IDs:");
				// Stops checking further locs as soon as one reports F0 off.
				for (int i = startindex; goon && i <= startindex + id; i++)
				{
					// give system some time to answer
					sleep(100);

					// drop the answers to earlier commands, so that only this query's answer is read
					while (device.hasMessage())
					{
						device.readMessage();
					}

					// test
					device.queryLocFunction(i, (byte)0);

					// wait for response
					boolean found = false;
					// Waits with no limit until the matching answer arrives; any other message
					// read here is discarded.
					while (!found)
					{
						if (device.hasMessage())
						{
							response = device.readMessage();

							// consider only response messages
							if (response.getCommand() == Command.LOC_FUNCTION.getID() && response.isResponse() && 6 == response.getData().length)
							{
								// Only 6-byte answers get here: loc ID from offset 0, function at
								// 4, value at 5.
								Data data = new Data(response.getData());

								// check all values
								int responseID = data.getInteger(0);
								byte responseFunction = data.getByte(4);
								byte responseValue = data.getByte(5);

								// check response ID
								found = responseID == i && responseFunction == 0;

								if (found)
								{
									// go on only while the loc still has F0 set
									goon = responseValue == 1;

									// print result
									System.out.print(goon ? "." : "!");
								}
							}
						}
						else
						{
							// hasMessage already waits 1 ms, so an empty poll costs about 11 ms.
							sleep(10);
						}
					}
				}
				System.out.println();

				// Incremented before the report, so the number printed is the count of locs set so
				// far. Example: starting at loc 1 and failing while loc 6 is tested, it prints 6.
				id++;

				if (!goon)
				{
					System.out.println(id + " is too much for the processor!");
				}
			}
		}
		finally
		{
			// close device
			device.close();
		}
	}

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
