package de.normeza.cs2can.tinycan;

import de.normeza.can.tinycan.Adapter;
import de.normeza.can.tinycan.Bitrate;
import de.normeza.can.tinycan.CANMessage;
import de.normeza.can.tinycan.Channel;
import de.normeza.can.tinycan.ReceiveCallback;
import de.normeza.can.tinycan.Status;
import de.normeza.can.tinycan.TinyCANException;
import de.normeza.cs2udp.CS2CANDevice;
import de.normeza.cs2udp.CS2CANException;
import de.normeza.cs2udp.CS2CANMessage;
import de.normeza.cs2udp.MessageLostException;
import de.normeza.cs2udp.NoMessageException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Gateway device to TinyCAN CAN adapter.
 *
 */
public class TinyCANDevice extends CS2CANDevice {
	
	// CS2UDP ports
	public static final int RECEIVEPORT = 15731;
	public static final int SENDPORT = 15730;
	
	// CS2UDP packet size
	public static final int PACKETLENGTH = 13;
	
	// speed of the gateway device
	public static final Bitrate BITRATE = Bitrate.Bitrate250kbps;
	
	/**
	 * Default callback that queues every received frame for hasMessage and readMessage.
	 */
	private static class ReceiveListReceiveCallback implements ReceiveCallback {
		
		private List<CS2CANMessage> receiveList;
		
		private ReceiveListReceiveCallback(List<CS2CANMessage> receiveList) {
			this.receiveList = receiveList;
		}
		
		@Override
		public void callback(CANMessage msg) {
			receiveList.add(new TinyCANMessage(msg));
		}
		
	}
	
	private Adapter tinycan;
	private Channel channel;
	private ReceiveCallback receiveCallback;
	private List<CS2CANMessage> receiveList;
	private short hash;
	
	/**
	 * Create a TinyCAN device.
	 *
	 * @param tinycan TinyCAN adapter
	 * @throws TinyCANException on init exception
	 */
	public TinyCANDevice(Adapter tinycan) throws CS2CANException, TinyCANException {
		
		this.tinycan = tinycan;
		// Synchronized because the callback adds entries while readMessage removes them.
		receiveList = Collections.synchronizedList(new LinkedList<CS2CANMessage>());
		
		// The channel is opened first. Any failure after this closes it before the exception is
		// rethrown.
		channel = tinycan.openChannel(BITRATE);
		try {
			
			receiveCallback = new ReceiveListReceiveCallback(receiveList);
			channel.setReceiveCallBack(receiveCallback);
			
			// now create CS2UDP hash code
			hash = createHash();
			
		} catch (Exception e) {
			channel.close();
			throw e;
		}
	}
	
	/**
	 * Create a TinyCAN device.
	 *
	 * @param tinycan TinyCAN adapter
	 * @param receiveCallback receive callback, replaces the polling receive queue
	 * @throws TinyCANException on init exception
	 */
	public TinyCANDevice(Adapter tinycan, ReceiveCallback receiveCallback) throws CS2CANException, TinyCANException {
		
		this.tinycan = tinycan;
		receiveList = Collections.synchronizedList(new LinkedList<CS2CANMessage>());
		
		channel = tinycan.openChannel(BITRATE);
		try {
			
			// The queueing callback stays installed while the hash is created. It is then replaced
			// by the caller's callback, and after that the polling methods throw.
			this.receiveCallback = new ReceiveListReceiveCallback(receiveList);
			channel.setReceiveCallBack(this.receiveCallback);
			
			// now create CS2UDP hash code
			hash = createHash();
			
			this.receiveCallback = receiveCallback;
			channel.setReceiveCallBack(this.receiveCallback);
			
		} catch (Exception e) {
			channel.close();
			throw e;
		}
	}
	
	/**
	 * Get the CS2UDP hash code of this device.
	 *
	 * @return hash code of this instance
	 */
	@Override
	public short getHash() {
		return hash;
	}
	
	@Override
	public boolean hasMessage() {
		// Polling works only with the queueing callback. A custom callback makes this throw.
		if (receiveCallback instanceof ReceiveListReceiveCallback) {
			return !receiveList.isEmpty();
		} else {
			throw new UnsupportedOperationException("Receive callback active - no polling!");
		}
	}
	
	@Override
	public CS2CANMessage readMessage() throws CS2CANException {
		if (receiveCallback instanceof ReceiveListReceiveCallback) {
			try {
				// Removing from an empty queue throws IndexOutOfBoundsException, which is rethrown
				// as NoMessageException.
				return receiveList.remove(0);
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
			// Frames received from this adapter are sent as their original native message. Any
			// other message is wrapped.
			channel.write( (msg instanceof TinyCANMessage) ? ((TinyCANMessage)msg).getNativeMessage() : new TinyCANNativeMessage(msg));
		} catch (TinyCANException e) {
			throw new MessageLostException("Can't write message to " + tinycan + "!", msg, e);
		}
	}
	
	/**
	 * Get TinyCAN channel status.
	 *
	 * @return status of the channel
	 * @throws TinyCANException on native function exception
	 */
	public Status getStatus() throws TinyCANException {
		return channel.getStatus();
	}
	
	/**
	 * Close the TinyCAN channel.
	 */
	@Override
	public void close() throws TinyCANIOException {
		try {
			// The callback is detached first. A failure there is ignored so that the channel is
			// still closed.
			channel.setReceiveCallBack(null);
		} catch (Exception e) {
			// channel is closed anyway
		} finally {
			try {
				channel.close();
			} catch (Exception e) {
				throw new TinyCANIOException("Can't close channel to adapter " + tinycan + "!", e);
			}
		}
	}
	
	@Override
	public String toString() {
		return tinycan.toString()+" Index "+channel.getIndex();
	}

}
