/*
 * Presents a CS2 message as a native CAN frame for writing: an extended identifier, no remote flag
 * and a zero timestamp.
 */
package de.normeza.cs2can.canusb;

import de.normeza.can.canusb.CANMessage;
import de.normeza.cs2udp.CS2CANMessage;

public class CANUSBNativeMessage implements CANMessage {
	
	private CS2CANMessage cs2canMessage;
	
	public CANUSBNativeMessage(CS2CANMessage cs2canMessage) {
		this.cs2canMessage = cs2canMessage;
	}

	@Override
	public int getId() {
		// Masking before shifting keeps a negative byte or short from spilling into higher fields;
		// priority 5, command 0x1B, no response and hash 0x0301 pack to 0x0A360301.
		int id = 
			  ((this.cs2canMessage.getPriority() & 0xf) << 25)
			| ((this.cs2canMessage.getCommand() & 0xff) << 17)	
			| ((this.cs2canMessage.isResponse())?(0x01 << 16):(0x00))
			| ((this.cs2canMessage.getHash() & 0xffff));
		return id;
	}

	@Override
	public int getTimestamp() {
		return 0;
	}

	@Override
	public boolean isExtendedID() {
		return true;
	}

	@Override
	public boolean isRemoteFrame() {
		return false;
	}

	@Override
	public byte getReserver() {
		return 0;
	}

	@Override
	public byte getLength() {
		return this.cs2canMessage.getLength();
	}

	@Override
	public byte[] getData() {
		return this.cs2canMessage.getData();
	}

}
