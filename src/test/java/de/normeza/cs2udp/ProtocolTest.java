/*
 * Checks that every message class splits the 29-bit ID the same way. This covers DirectCommand
 * from a raw ID and from fields, UDPMessage from a 13-byte packet, and the CANUSB and TinyCAN
 * native and wrapped messages. All of them share one ID whose fields each have their top bit set,
 * so sign extension would show. The test also covers big-endian reads in Data and the format of
 * toString.
 */
package de.normeza.cs2udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.normeza.cs2can.canusb.CANUSBMessage;
import de.normeza.cs2can.canusb.CANUSBNativeMessage;
import de.normeza.cs2can.tinycan.TinyCANMessage;
import de.normeza.cs2can.tinycan.TinyCANNativeMessage;
import de.normeza.cs2udp.udp.UDPMessage;

import org.junit.Test;

public class ProtocolTest
{
	// Priority 0xA, command 0x98, response, hash 0x8B5A: every field has its top bit set.
	private static final int ID = 0x15318B5A;
	private static final byte[] DATA = {0x01, (byte)0xFF};

	private static void assertFields(CS2CANMessage msg)
	{
		// 0x15318B5A >> 25 is 0xA, so the priority field keeps its top bit without spilling into
		// other fields.
		assertEquals(0xA, msg.getPriority());
		// The command is compared as (byte)0x98, that is -104, because getCommand returns a signed
		// byte.
		assertEquals((byte)0x98, msg.getCommand());
		assertEquals(true, msg.isResponse());
		assertEquals((short)0x8B5A, msg.getHash());
		assertEquals(2, msg.getLength());
		assertArrayEquals(DATA, msg.getData());
	}

	@Test
	public void everyMessageClassSplitsTheIdTheSameWay()
	{
		CS2CANMessage direct = new DirectCommand(ID, (byte)2, DATA);
		assertFields(direct);
		assertFields(new DirectCommand((byte)0xA, (byte)0x98, true, (short)0x8B5A, DATA));
		// The first four bytes are the ID in big-endian order, byte 4 is the length 2, and the two
		// data bytes follow, padded with six zeros.
		assertFields(new UDPMessage(new byte[] {0x15, 0x31, (byte)0x8B, 0x5A, 2, 0x01, (byte)0xFF, 0, 0, 0, 0, 0, 0}));

		CANUSBNativeMessage canusb = new CANUSBNativeMessage(direct);
		// Converting back to a native message must rebuild the same ID from the fields, so a
		// mis-masked or sign-extended field would change getId.
		assertEquals(ID, canusb.getId());
		assertFields(new CANUSBMessage(canusb));
		TinyCANNativeMessage tinycan = new TinyCANNativeMessage(direct);
		assertEquals(ID, tinycan.getId());
		// A 29-bit ID needs the extended frame format, which the TinyCAN message must flag.
		assertEquals(true, tinycan.isExtendedFrameFormat());
		assertFields(new TinyCANMessage(tinycan));
	}

	@Test
	public void dataIsReadBigEndian()
	{
		Data data = new Data(new byte[] {(byte)0xFF, 0x00, (byte)0x80, 0x01, (byte)0x80, 0x01});
		// 0xFF in the top byte gives a negative int, while 0x80 lower down must stay 128 through
		// the & 0xFF in getInteger and not spread its sign.
		assertEquals(0xFF008001, data.getInteger(0));
		// Bytes 0x80 0x01 at offset 4 give 0x8001, which is -32767 as a short.
		assertEquals((short)0x8001, data.getShort(4));
		assertEquals((byte)0x80, data.getByte(2));
	}

	@Test
	public void messagePrintsAllFields()
	{
		// The priority prints in decimal as 10; the command and hash print in lowercase hex
		// through their masks, so 0x98 does not come out as ffffff98.
		assertEquals("Priority 10, Command 0x98, Response true, Hash 0x8b5a, Length 2, Data 01 ff", new DirectCommand(ID, (byte)2, DATA).toString());
	}
}
