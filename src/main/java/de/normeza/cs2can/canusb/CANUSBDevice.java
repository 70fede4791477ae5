package de.normeza.cs2can.canusb;

import de.normeza.can.canusb.AcceptanceCode;
import de.normeza.can.canusb.AcceptanceMask;
import de.normeza.can.canusb.Adapter;
import de.normeza.can.canusb.Bitrate;
import de.normeza.can.canusb.CANMessage;
import de.normeza.can.canusb.CANUSBException;
import de.normeza.can.canusb.Channel;
import de.normeza.can.canusb.Flag;
import de.normeza.can.canusb.ReceiveCallback;
import de.normeza.can.canusb.Status;
import de.normeza.cs2udp.CS2CANDevice;
import de.normeza.cs2udp.CS2CANException;
import de.normeza.cs2udp.CS2CANMessage;
import de.normeza.cs2udp.MessageLostException;
import de.normeza.cs2udp.NoMessageException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Device that sends and receives CS2 messages through one channel of a CANUSB adapter.
 */
public class CANUSBDevice extends CS2CANDevice {
	
	public static final int RECEIVEPORT = 15731;
	public static final int SENDPORT = 15730;
	/**
	 * One UDP packet: 4 id bytes, 1 length byte and up to 8 CAN data bytes (4 + 1 + 8 = 13).
	 */
	public static final int PACKETLENGTH = 13;
	
	public static final Bitrate BITRATE = Bitrate.Bitrate250kbps;
	
	private Adapter canusb;
	private Channel channel;
	
	private ReceiveCallback receiveCallback;
	private List<CS2CANMessage> receiveList;
	
	private short hash;

	/**
	 * Opens a channel on the adapter; received messages are queued for polling.
	 * 
	 * It will not bootup the device.
	 * 
	 * @param canusb
	 * 			The CANUSB adapter to use.
	 */
	public CANUSBDevice(Adapter canusb) throws CANUSBException, CS2CANException {
		super();
		this.canusb = canusb;
		// Synchronized because the receive callback adds to this list while callers poll from it.
		this.receiveList = Collections.synchronizedList(new LinkedList<CS2CANMessage>());
		
		Flag[] flags = {Flag.Timestamp};
		this.channel = canusb.openChannel(BITRATE, AcceptanceCode.AcceptAll, AcceptanceMask.AcceptAll, flags);
		// If setup fails, the channel is closed before rethrowing so it is not left open.
		try {
			this.receiveCallback = new ReceiveListReceiveCallback(this.receiveList);
			this.channel.setReceiveCallBack(this.receiveCallback);
			
			// The hash is computed once here and cached for getHash.
			this.hash = this.createHash();
		} catch (Exception e) {
			this.channel.close();
			throw e;
		}
	}
	
	/**
	 * Opens a channel on the adapter and hands received messages to the given callback.
	 * 
	 * It will not bootup the device.
	 * 
	 * @param canusb
	 * 			The CANUSB adapter to use.
	 * @param receiveCallback
	 * 			The receive callback used. Received messages are not queued, so polling is unavailable!
	 */
	public CANUSBDevice(Adapter canusb, ReceiveCallback receiveCallback) throws CANUSBException, CS2CANException {
		super();
		this.canusb = canusb;
		this.receiveList = Collections.synchronizedList(new LinkedList<CS2CANMessage>());
		
		Flag[] flags = {Flag.Timestamp};
		this.channel = canusb.openChannel(BITRATE, AcceptanceCode.AcceptAll, AcceptanceMask.AcceptAll, flags);
		try {
			// the queueing callback is active while the hash is created
			this.receiveCallback = new ReceiveListReceiveCallback(this.receiveList);
			this.channel.setReceiveCallBack(this.receiveCallback);
			
			this.hash = this.createHash();
			
			// The caller's callback replaces the queue only after the hash exists. From here on
			// the queue is no longer filled, and polling throws.
			this.receiveCallback = receiveCallback;
			this.channel.setReceiveCallBack(this.receiveCallback);
		} catch (Exception e) {
			this.channel.close();
			throw e;
		}
	}

	@Override
	public short getHash() {
		return this.hash;
	}

	/**
	 * not available while a custom receive callback is active
	 */
	@Override
	public boolean hasMessage() {
		// The callback's type is what tells whether received messages are being queued.
		if(this.receiveCallback instanceof ReceiveListReceiveCallback) {
			return !this.receiveList.isEmpty();
		} else {
			throw new UnsupportedOperationException("Receive callback active - no polling!");
		}
	}
	
	/**
	 * not available while a custom receive callback is active
	 */
	@Override
	public CS2CANMessage readMessage() throws CS2CANException {
		if(this.receiveCallback instanceof ReceiveListReceiveCallback) {
			try {
				// Taking index 0 gives FIFO order. Catching the exception rather than checking
				// isEmpty first avoids a race with other readers.
				return this.receiveList.remove(0);
			} catch (IndexOutOfBoundsException e) {
				throw new NoMessageException("No message in receive queue!", e);
			}
		} else {
			throw new UnsupportedOperationException("Receive callback active - no polling!");
		}
	}
	

	@Override
	public void writeMessage(CS2CANMessage msg) throws CS2CANException {
		try {
			// Messages that came from a CANUSB adapter reuse their native frame. Others are
			// wrapped and their id is rebuilt from their fields.
			this.channel.write((msg instanceof CANUSBMessage)?(((CANUSBMessage) msg).getNativeMessage()):(new CANUSBNativeMessage(msg)));
		} catch (CANUSBException e) {
			throw new MessageLostException("Can't write message to CANUSB adapter " + canusb.getSerialNumber() + "!", msg, e);
		}
	}

	public Status getStatus() throws CANUSBException {
		return this.channel.getStatus();
	}

	@Override
	public void close() throws CANUSBIOException {
		try {
			// The callback is detached first so no messages arrive while closing. A failure here
			// is ignored so the channel still gets closed.
			this.channel.setReceiveCallBack(null);
		} catch (CANUSBException e) {
		} finally {
			try {
				this.channel.close();
			} catch (CANUSBException e) {
				throw new CANUSBIOException("Can't close channel to adapter " + this.canusb + "!", e);
			}
		}
	}

	@Override
	public String toString() {
		return this.canusb.toString() + " Channel " + this.channel;
	}

	private static class ReceiveListReceiveCallback implements ReceiveCallback {

		private ReceiveListReceiveCallback(List<CS2CANMessage> receiveList){
			this.receiveList = receiveList;
		}
		private List<CS2CANMessage> receiveList;
		@Override
		public void callback(CANMessage msg) {
			this.receiveList.add(new CANUSBMessage(msg));
		}
	}
}
