/*
 * Runs the CANUSB and TinyCAN gateways and devices on libraries that are loaded once for the whole
 * class and whose buses return each written frame. The gateway checks send 13-byte UDP packets
 * from a client bound to the gateway's send port. They expect the same bytes back, a log entry for
 * each malformed packet and the ping answer's UID in the gateway's UID set. The device checks read
 * a frame back from the receive queue and expect a caller's callback to turn polling off. Each
 * helper closes what it is given in finally, so a failed assertion still frees ports and adapters
 * for the next test.
 */
package de.normeza.cs2can;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.normeza.can.canusb.AdapterIterator;
import de.normeza.can.canusb.CANMessage;
import de.normeza.can.canusb.Library;
import de.normeza.can.canusb.ReceiveCallback;
import de.normeza.cs2can.canusb.CANUSBDevice;
import de.normeza.cs2can.canusb.CANUSBGateway;
import de.normeza.cs2can.gateway.StatusLogger;
import de.normeza.cs2can.tinycan.TinyCANDevice;
import de.normeza.cs2can.tinycan.TinyCANGateway;
import de.normeza.cs2udp.CS2CANDevice;
import de.normeza.cs2udp.CS2CANMessage;
import de.normeza.cs2udp.NoMessageException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both adapters' gateways and devices, through their public constructors on the driver stand-ins,
 * whose buses loop every frame back.
 */
public class GatewaysTest
{
	/** Records the logged states and messages */
	private static class RecordingLogger implements StatusLogger
	{
		/**
		 * Each entry is the status followed by the message, and the test matches entries by
		 * prefix.
		 */
		final List<String> logged = new ArrayList<String>();

		@Override
		public synchronized void logStatus(Status status, String msg)
		{
			this.logged.add(status + " " + msg);
		}
	}

	/**
	 * Sends one packet to the gateway's receive port on localhost and blocks until the client gets
	 * the next packet, for no longer than the caller's socket timeout. The buffer is PACKETLENGTH
	 * long, so the returned array has that length whatever arrived.
	 */
	private static byte[] roundTrip(DatagramSocket client, byte[] packet) throws Exception
	{
		client.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"), CS2CANGateway.RECEIVEPORT));
		DatagramPacket received = new DatagramPacket(new byte[CS2CANGateway.PACKETLENGTH], CS2CANGateway.PACKETLENGTH);
		client.receive(received);
		return received.getData();
	}

	/**
	 * Packets go to the bus and come back from it as the same packets; a ping answer's UID is kept;
	 * a packet announcing 9 data bytes and one of 7 bytes are logged and the next one passes; close
	 * frees both ports.
	 */
	private static void passesFramesBothWays(CS2CANGateway gateway, RecordingLogger log) throws Exception
	{
		// The client binds to SENDPORT because that is where the gateway's outgoing packets are
		// expected.
		DatagramSocket client = new DatagramSocket(CS2CANGateway.SENDPORT);
		try
		{
			// The set is cleared first, so the later contains check can pass only through the ping
			// answer sent in this test.
			gateway.getUIDsInUse().clear();
			// Without a timeout, a lost packet would block receive forever; with it, receive
			// throws after 5 s and the test fails.
			client.setSoTimeout(5000);
			// Bytes 0-3 are the big-endian ID 0x000CF311: command 0x06, response bit clear, hash
			// 0xF311. Byte 4 is the length 6, then loc 1, function 0 and value 1 follow, padded
			// with zeros to 13 bytes.
			byte[] locFunction = {0x00, 0x0C, (byte)0xF3, 0x11, 6, 0, 0, 0, 1, 0, 1, 0, 0};
			assertArrayEquals(locFunction, roundTrip(client, locFunction));

			// A length byte of 9 exceeds the 8 data bytes of a CAN frame.
			byte[] tooLong = locFunction.clone();
			tooLong[4] = 9;
			client.send(new DatagramPacket(tooLong, tooLong.length, InetAddress.getByName("127.0.0.1"), CS2CANGateway.RECEIVEPORT));
			// Only the first 7 bytes are sent, fewer than a full packet.
			client.send(new DatagramPacket(locFunction, 7, InetAddress.getByName("127.0.0.1"), CS2CANGateway.RECEIVEPORT));
			// The ID 0x00317353 means command 0x18 with the response bit set and hash 0x7353. The
			// data is UID 0x12345678, then 0x0301 and 0x0010.
			byte[] pingAnswer = {0x00, 0x31, 0x73, 0x53, 8, 0x12, 0x34, 0x56, 0x78, 0x03, 0x01, 0x00, 0x10};
			// Getting this answer back shows that both malformed packets were dropped and that the
			// gateway still passes frames.
			assertArrayEquals(pingAnswer, roundTrip(client, pingAnswer));
			// The last entry must be a format error logged with status RECOVERY.
			assertTrue(log.logged.get(log.logged.size() - 1).startsWith("RECOVERY UDP message format error"));
			// The UID is kept just after the packet is sent.
			for (long end = System.currentTimeMillis() + 5000; !gateway.getUIDsInUse().contains(0x12345678) && System.currentTimeMillis() < end;)
				Thread.sleep(1);
			assertTrue(gateway.getUIDsInUse().contains(0x12345678));

			// Malformed packets must leave the gateway's status FINE; they show up only in the
			// log.
			assertEquals(Status.FINE, gateway.getStatus());
		}
		finally
		{
			client.close();
			gateway.close();
		}
		// Binding both ports again succeeds only if the client and the gateway released them; a
		// port still in use would throw a BindException here.
		new DatagramSocket(CS2CANGateway.RECEIVEPORT).close();
		new DatagramSocket(CS2CANGateway.SENDPORT).close();
	}

	/**
	 * A loc function frame comes back from the bus into the receive queue with the same fields;
	 * then the queue is empty.
	 */
	private static void queuesFrames(CS2CANDevice device) throws Exception
	{
		try
		{
			// Sends loc 1, function 0, value 1, which the looping bus returns into this device's
			// own queue.
			device.setLocFunction(1, (byte)0, (byte)1);
			// The echo arrives on its own time, so the test polls for up to 5 s before reading.
			for (long end = System.currentTimeMillis() + 5000; !device.hasMessage() && System.currentTimeMillis() < end;)
				Thread.sleep(1);
			CS2CANMessage msg = device.readMessage();
			// The hash is the device's own because the frame read is its own echo; the data 00 00
			// 00 01 00 01 is loc ID 1, function 0, value 1.
			assertEquals("Priority 0, Command 0x6, Response false, Hash 0x" + Integer.toHexString(device.getHash() & 0xFFFF) + ", Length 6, Data 00 00 00 01 00 01", msg.toString());
			try
			{
				// A second read on the now empty queue must throw NoMessageException.
				device.readMessage();
				fail("Read from an empty queue");
			}
			catch (NoMessageException expected)
			{
			}
		}
		finally
		{
			device.close();
		}
	}

	/**
	 * With a caller's callback, polling is refused.
	 */
	private static void refusesPolling(CS2CANDevice device) throws Exception
	{
		try
		{
			// With a ReceiveCallback given, frames go to the callback, so hasMessage must throw
			// UnsupportedOperationException instead of answering.
			device.hasMessage();
			fail("Polled although a callback receives the frames");
		}
		catch (UnsupportedOperationException expected)
		{
		}
		finally
		{
			device.close();
		}
	}

	/**
	 * Both libraries are loaded once for every test and are unloaded after them in the reverse
	 * order.
	 */
	@BeforeClass
	public static void load()
	{
		Library.load();
		de.normeza.can.tinycan.Library.load();
	}

	@AfterClass
	public static void unload()
	{
		de.normeza.can.tinycan.Library.unload();
		Library.unload();
	}

	@Test
	public void canusbGatewayPassesFramesBothWays() throws Exception
	{
		RecordingLogger log = new RecordingLogger();
		// next() takes the first adapter found; the same logger goes to the gateway and to the
		// checks so its entries can be inspected.
		passesFramesBothWays(new CANUSBGateway(new AdapterIterator(CANUSBDevice.BITRATE).next(), log, false), log);
	}

	@Test
	public void tinycanGatewayPassesFramesBothWays() throws Exception
	{
		RecordingLogger log = new RecordingLogger();
		passesFramesBothWays(new TinyCANGateway(new de.normeza.can.tinycan.AdapterIterator().next(), log, false), log);
	}

	@Test
	public void canusbDeviceQueuesFramesUnlessACallbackTakesThem() throws Exception
	{
		queuesFrames(new CANUSBDevice(new AdapterIterator(CANUSBDevice.BITRATE).next()));
		// The callback does nothing; it exists only so that the device hands frames to it instead
		// of queueing them.
		refusesPolling(new CANUSBDevice(new AdapterIterator(CANUSBDevice.BITRATE).next(), new ReceiveCallback()
		{
			@Override
			public void callback(CANMessage msg)
			{
			}
		}));
	}

	@Test
	public void tinycanDeviceQueuesFramesUnlessACallbackTakesThem() throws Exception
	{
		queuesFrames(new TinyCANDevice(new de.normeza.can.tinycan.AdapterIterator().next()));
		refusesPolling(new TinyCANDevice(new de.normeza.can.tinycan.AdapterIterator().next(), new de.normeza.can.tinycan.ReceiveCallback()
		{
			@Override
			public void callback(de.normeza.can.tinycan.CANMessage msg)
			{
			}
		}));
	}
}
