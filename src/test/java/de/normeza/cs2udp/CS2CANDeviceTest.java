/*
 * Tests CS2CANDevice.createHash with a bus that records the hash of every written frame and queues
 * that frame back. For the first `collisions` writes, the bus also queues a PING response that
 * carries the same hash. An answered hash must be replaced by another one, and a bus that answers
 * every ping must make createHash throw CS2CANException.
 */
package de.normeza.cs2udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class CS2CANDeviceTest
{
	/**
	 * A bus that echoes every frame, as the adapters' buses do, where another participant answers
	 * the first pings with their own hash.
	 */
	private static class ClaimedBus extends CS2CANDevice
	{
		private final LinkedList<CS2CANMessage> queue = new LinkedList<CS2CANMessage>();
		private final List<Short> pinged = new ArrayList<Short>();
		private final int collisions;

		ClaimedBus(int collisions)
		{
			this.collisions = collisions;
		}

		@Override
		public void writeMessage(CS2CANMessage msg)
		{
			// Each write counts as one probe, and the list size after adding decides whether a
			// rival answers it. With collisions 1, the first write (size 1) is answered and the
			// second (size 2) is not.
			this.pinged.add(msg.getHash());
			this.queue.add(msg);
			if (this.pinged.size() <= this.collisions)
				this.queue.add(new DirectCommand((byte)0, Command.PING.getID(), true, msg.getHash(), new byte[8]));
		}

		@Override
		public boolean hasMessage()
		{
			return !this.queue.isEmpty();
		}

		@Override
		public CS2CANMessage readMessage()
		{
			return this.queue.remove();
		}

		@Override
		public short getHash()
		{
			return 0;
		}

		@Override
		public void close()
		{
		}
	}

	@Test
	public void createHashTakesAnotherHashWhenAnswered() throws Exception
	{
		ClaimedBus bus = new ClaimedBus(1);
		short hash = bus.createHash();

		// One answered probe and then one unanswered probe give exactly two writes, and the
		// returned hash is the second one.
		assertEquals(2, bus.pinged.size());
		assertNotEquals(bus.pinged.get(0), bus.pinged.get(1));
		assertEquals((short)bus.pinged.get(1), hash);
		// The mask 0x0380 covers bits 7 to 9; the returned hash must have bits 8 and 9 set and bit
		// 7 clear.
		assertEquals(0x0300, hash & 0x0380);
	}

	@Test
	public void createHashGivesUpWhenEveryHashIsTaken()
	{
		try
		{
			// With Integer.MAX_VALUE every probe is answered, so the test can end only if
			// createHash stops trying on its own.
			new ClaimedBus(Integer.MAX_VALUE).createHash();
			fail("A hash was taken although every one was answered");
		}
		catch (CS2CANException expected)
		{
		}
	}
}
