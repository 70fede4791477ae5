/*
 * Presents a native CAN frame as a CS2 message by reading each field from bit ranges of its
 * identifier; CANUSBNativeMessage packs the same layout back.
 */
package de.normeza.cs2can.canusb;

import de.normeza.can.canusb.CANMessage;
import de.normeza.cs2udp.CS2CANMessage;

public class CANUSBMessage extends CS2CANMessage {
	
	private CANMessage nativeMessage;
	
	public CANUSBMessage(CANMessage nativeMessage) {
		this.nativeMessage = nativeMessage;
	}
	
	public CANMessage getNativeMessage() {
		return this.nativeMessage;
	}

	@Override
	public byte getPriority() {
		// Priority occupies bits 25 to 28 of the identifier.
		return (byte) ((this.nativeMessage.getId() >> 25) & 0xf);
	}

	@Override
	public byte getCommand() {
		// Bits 17 to 24; for id 0x0A360301 this yields command 0x1B, priority 5 and hash 0x0301,
		// and bit 16 is clear, so it is not a response.
		return (byte) ((this.nativeMessage.getId() >> 17) & 0xff);
	}

	@Override
	public boolean isResponse() {
		if(0x10000 == (this.nativeMessage.getId() & 0x10000)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public short getHash() {
		return (short) ((this.nativeMessage.getId()) & 0xffff);
	}

	@Override
	public byte getLength() {
		return this.nativeMessage.getLength();
	}

	@Override
	public byte[] getData() {
		return this.nativeMessage.getData();
	}
	
}
