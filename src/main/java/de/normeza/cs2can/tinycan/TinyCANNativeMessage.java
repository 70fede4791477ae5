package de.normeza.cs2can.tinycan;

import de.normeza.can.tinycan.CANMessage;
import de.normeza.cs2udp.CS2CANMessage;

/**
 * Presents a CS2CAN message as a native frame for writing. The frame is always extended, since the
 * id uses bits up to 28; the other flags, source and timestamps are fixed to false or zero.
 */
public class TinyCANNativeMessage implements CANMessage {
	
	private CS2CANMessage cs2canMessage;
	
	public TinyCANNativeMessage(CS2CANMessage cs2canMessage) {
		this.cs2canMessage = cs2canMessage;
	}
	
	@Override
	public int getId() {
		int id = 0;
		// Reverse of the TinyCANMessage layout. For example, priority 0, command 0x18, no response
		// and hash 0x4711 give 0x00304711. The masks stop a negative byte or short from spreading
		// its sign bits.
		id |= (cs2canMessage.getPriority() & 0x0F) << 25;
		id |= (cs2canMessage.getCommand() & 0xFF) << 17;
		id |= cs2canMessage.isResponse() ? 0x00010000 : 0x00000000;
		id |= cs2canMessage.getHash() & 0x0000FFFF;
		return id;
	}

	@Override
	public boolean isTransmitted() {
		return false;
	}

	@Override
	public boolean isReserved() {
		return false;
	}

	@Override
	public boolean isRemoteTransmitionRequest() {
		return false;
	}

	@Override
	public boolean isExtendedFrameFormat() {
		return true;
	}

	@Override
	public byte getSource() {
		return 0;
	}

	@Override
	public int getSeconds() {
		return 0;
	}

	@Override
	public int getMicroSeconds() {
		return 0;
	}

	@Override
	public byte getLength() {
		return cs2canMessage.getLength();
	}

	@Override
	public byte[] getData() {
		return cs2canMessage.getData();
	}

}
