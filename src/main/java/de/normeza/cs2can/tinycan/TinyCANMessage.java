/*
 * Reads CS2 message fields from a native frame's id: priority from bits 25–28, command from bits
 * 17–24, the response flag from bit 16 and the hash from bits 0–15. Length and data pass through
 * unchanged.
 */
package de.normeza.cs2can.tinycan;

import de.normeza.can.tinycan.CANMessage;
import de.normeza.cs2udp.CS2CANMessage;

/**
 * TinyCAN CS2CAN message.
 *
 */
public class TinyCANMessage extends CS2CANMessage {
	
	private CANMessage nativeMessage;
	
	public TinyCANMessage(CANMessage nativeMessage) {
		this.nativeMessage = nativeMessage;
	} 

	public CANMessage getNativeMessage() {
		return nativeMessage;
	}
	
	@Override
	public byte getPriority() {
		return (byte) ((nativeMessage.getId() >> 25) & 0x0F);
	}

	@Override
	public byte getCommand() {
		// For example, id 0x00310000 gives command 0x18, and its set bit 16 makes it a response.
		return (byte) ((this.nativeMessage.getId() >> 17) & 0xFF);
	}

	@Override
	public boolean isResponse() {
		if (0x10000 == (nativeMessage.getId() & 0x00010000)) return true;
		return false;
	}

	@Override
	public short getHash() {
		return (short) (nativeMessage.getId() & 0xFFFF);
	}

	@Override
	public byte getLength() {
		return nativeMessage.getLength();
	}

	@Override
	public byte[] getData() {
		return nativeMessage.getData();
	}

}
