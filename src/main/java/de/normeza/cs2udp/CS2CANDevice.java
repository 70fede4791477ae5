package de.normeza.cs2udp;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Participant of the CS2 CAN protocol: sends and receives CS2 CAN messages under a hash of its
 * own.
 * 
 */
public abstract class CS2CANDevice
{
	/** Number of candidate hashes tried before giving up */
	private static final int HASHTRIES = 8;
	/** Milliseconds to wait for ping answers to a candidate hash */
	private static final long HASHWAIT = 200;

	/**
	 * @return hash of this device
	 */
	public abstract short getHash();

	/**
	 * @return true if a received message is waiting
	 * @throws CS2CANException on receive errors
	 */
	public abstract boolean hasMessage() throws CS2CANException;

	/**
	 * @return the oldest received message
	 * @throws CS2CANException on receive errors, NoMessageException when no message is waiting
	 */
	public abstract CS2CANMessage readMessage() throws CS2CANException;

	/**
	 * @param msg message to send
	 * @throws CS2CANException when the message could not be sent
	 */
	public abstract void writeMessage(CS2CANMessage msg) throws CS2CANException;

	/**
	 * Release the device.
	 * 
	 * @throws CS2CANException on close errors
	 */
	public abstract void close() throws CS2CANException;

	/**
	 * Ask all participants to answer with their UID, software version and device type.
	 * 
	 * @throws CS2CANException when the message could not be sent
	 */
	public void ping() throws CS2CANException
	{
		ping(getHash());
	}

	private void ping(short hash) throws CS2CANException
	{
		writeMessage(new DirectCommand((byte)0, Command.PING.getID(), false, hash, new byte[0]));
	}

	/**
	 * Set a function of a loc.
	 * 
	 * @param loc loc ID
	 * @param function function number, 0 for F0
	 * @param value function value, e.g. 1 for on
	 * @throws CS2CANException when the message could not be sent
	 */
	public void setLocFunction(int loc, byte function, byte value) throws CS2CANException
	{
		writeMessage(new DirectCommand((byte)0, Command.LOC_FUNCTION.getID(), false, getHash(), ByteBuffer.allocate(6).putInt(loc).put(function).put(value).array()));
	}

	/**
	 * Ask for a function of a loc; the answer carries its value.
	 * 
	 * @param loc loc ID
	 * @param function function number, 0 for F0
	 * @throws CS2CANException when the message could not be sent
	 */
	public void queryLocFunction(int loc, byte function) throws CS2CANException
	{
		writeMessage(new DirectCommand((byte)0, Command.LOC_FUNCTION.getID(), false, getHash(), ByteBuffer.allocate(5).putInt(loc).put(function).array()));
	}

	/**
	 * Create a hash that no other participant uses: ping under a candidate hash made from a
	 * pseudo-random UID and take it when no answer carries the same hash. Received messages are
	 * consumed, so the device's receive queue must be active.
	 * 
	 * @return the free hash
	 * @throws CS2CANException when no free hash was found
	 */
	protected short createHash() throws CS2CANException
	{
		Random random = new Random();
		for (int i = 0; i < HASHTRIES; i++)
		{
			// Hash of the UID with bits 7-9 set to 0b110, as every CS2 participant's hash.
			int uid = random.nextInt();
			short hash = (short)((((uid >> 16) ^ uid) & 0xFC7F) | 0x0300);
			ping(hash);

			boolean inUse = false;
			long end = System.currentTimeMillis() + HASHWAIT;
			while (System.currentTimeMillis() < end)
			{
				if (hasMessage())
				{
					CS2CANMessage msg = readMessage();
					inUse |= msg.isResponse() && msg.getHash() == hash;
				}
				else
				{
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException ex)
					{
					}
				}
			}
			if (!inUse)
			{
				return hash;
			}
		}
		throw new CS2CANException("No free hash found after " + HASHTRIES + " tries!");
	}
}
