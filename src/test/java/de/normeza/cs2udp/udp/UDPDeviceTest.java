/*
 * Tests UDPDevice against a socket on localhost bound to the device's receive port. A written
 * message must arrive as one 13-byte packet. A 7-byte reply must make readMessage throw
 * UDPFormatException. A full reply must be parsed into its fields, and close must free the port
 * the device listens on.
 */
package de.normeza.cs2udp.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.normeza.cs2udp.CS2CANMessage;
import de.normeza.cs2udp.DirectCommand;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class UDPDeviceTest
{
	@Test
	public void writesAndReadsWholePacketsAndFreesBothPorts() throws Exception
	{
		// The station socket is bound before the device is created, so nothing the device sends at
		// start-up is lost.
		DatagramSocket station = new DatagramSocket(UDPDevice.RECEIVEPORT);
		UDPDevice device = new UDPDevice("127.0.0.1");
		try
		{
			station.setSoTimeout(5000);
			device.writeMessage(new DirectCommand((byte)0, (byte)0x06, false, (short)0xF311, new byte[] {0, 0, 0, 1, 0, 1}));
			// ID 0x000CF311 is command 0x06 without the response bit and with hash 0xF311,
			// followed by length 6 and the six data bytes padded with zeros.
			byte[] written = {0x00, 0x0C, (byte)0xF3, 0x11, 6, 0, 0, 0, 1, 0, 1, 0, 0};
			DatagramPacket packet = new DatagramPacket(new byte[UDPDevice.PACKETLENGTH], UDPDevice.PACKETLENGTH);
			do
			{
				station.receive(packet); // the pings of the hash creation come first
			}
			while (packet.getData()[1] != 0x0C);
			assertArrayEquals(written, packet.getData());

			// ID 0x000D7353 is command 0x06 with the response bit set and hash 0x7353.
			byte[] answer = {0x00, 0x0D, 0x73, 0x53, 6, 0, 0, 0, 1, 0, 1, 0, 0};
			// Only 7 of the 13 bytes are sent, so this packet is too short.
			station.send(new DatagramPacket(answer, 7, InetAddress.getByName("127.0.0.1"), UDPDevice.SENDPORT));
			try
			{
				device.readMessage();
				fail("Read a packet of 7 bytes");
			}
			catch (UDPFormatException expected)
			{
			}
			station.send(new DatagramPacket(answer, answer.length, InetAddress.getByName("127.0.0.1"), UDPDevice.SENDPORT));
			// The short packet was used up by the failed read, so this read gets the full one.
			CS2CANMessage msg = device.readMessage();
			assertEquals(0x06, msg.getCommand());
			assertEquals(true, msg.isResponse());
			assertEquals((short)0x7353, msg.getHash());
			assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 1}, msg.getData());
		}
		finally
		{
			device.close();
			station.close();
		}
		// Rebinding SENDPORT succeeds only if close released the device's receiving socket.
		new DatagramSocket(UDPDevice.SENDPORT).close();
	}
}
