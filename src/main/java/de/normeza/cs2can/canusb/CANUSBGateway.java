package de.normeza.cs2can.canusb;

import de.normeza.can.canusb.Adapter;
import de.normeza.can.canusb.CANMessage;
import de.normeza.can.canusb.CANUSBException;
import de.normeza.can.canusb.ReceiveCallback;
import de.normeza.can.canusb.Status;
import de.normeza.cs2can.CS2CANGateway;
import de.normeza.cs2can.gateway.DefaultStatusLogger;
import de.normeza.cs2can.gateway.StatusLogger;
import de.normeza.cs2udp.CS2CANDevice;
import de.normeza.cs2udp.CS2CANException;
import de.normeza.cs2udp.CS2CANMessage;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * UDP to CANUSB gateway class.
 */
public class CANUSBGateway extends CS2CANGateway {
	
	/**
	 * The interval for refreshing the cached native status.
	 */
	private static final long CANUSBSTATUSTIME = 10000l;
	
	private ReceiveCallback callback;
	
	private CANUSBDevice device;
	
	private Status nativeStatus;
	
	/**
	 * Forwards every frame received from the adapter to UDP straight away, without queueing.
	 */
	private static class CANUSBReceiveCallback implements ReceiveCallback {
		
		private CS2CANGateway gateway;
		private DatagramSocket sendSocket;
		private StatusLogger statusLogger;
		
		private CANUSBReceiveCallback(CS2CANGateway gateway, DatagramSocket sendSocket, StatusLogger statusLogger) {
			this.gateway = gateway;
			this.sendSocket = sendSocket;
			this.statusLogger = statusLogger;
		}

		@Override
		public void callback(CANMessage nativeMessage) {
			CS2CANMessage msg = new CANUSBMessage(nativeMessage);
			
			// Bytes 0-3 hold the id big-endian, byte 4 the length, and the rest the data. For
			// example, id 0x00310B5A gives 00 31 0B 5A.
			byte[] content = new byte[CANUSBDevice.PACKETLENGTH];
			Arrays.fill(content, (byte) 0); //unused bytes stay zero
			
			int i = 0, id = nativeMessage.getId();
			content[i++] = (byte) ((id >> 24) & 0xff);
			content[i++] = (byte) ((id >> 16) & 0xff);
			content[i++] = (byte) ((id >> 8) & 0xff);
			content[i++] = (byte) ((id) & 0xff);
			
			content[i++] = nativeMessage.getLength();
			
			// The length must be at most 8, or the write runs past the 13-byte buffer.
			for(int j = 0; j < nativeMessage.getLength(); j++)
				content[i++] = nativeMessage.getData()[j];
			
			this.gateway.broadcastToUDP(msg, content);
		}
	}
	
	/**
	 * Starts at zero, so the first getStatus call queries the adapter.
	 */
	private long nextNativeStatus = 0;
	
	/**
	 * Creates a CAN-USB to UDP gateway.
	 * 
	 * @param canusb The CANUSB adapter to use.
	 * @param logCANcmd If set to true: Log CAN commands.
	 * @throws SocketException
	 * @throws UnknownHostException
	 * @throws CANUSBException
	 * @throws CS2CANException
	 */
	public CANUSBGateway(Adapter canusb, boolean logCANcmd) throws SocketException, UnknownHostException, CANUSBException, CS2CANException {
		this(canusb, new DefaultStatusLogger(), logCANcmd);
	}
	
	/**
	 * Creates a CAN-USB to UDP gateway using a sepcified status logger (to get information about the gateway working).
	 * Using the default status logger ({@link DefaultStatusLogger}) does exactly the same.
	 * 
	 * @param canusb The CANUSB adapter to use.
	 * @param statusLogger The status logger to be used.
	 * @param logCANcmd If set to true: Log CAN commands.
	 * @throws SocketException
	 * @throws UnknownHostException
	 * @throws CANUSBException
	 * @throws CS2CANException
	 */
	public CANUSBGateway(Adapter canusb, StatusLogger statusLogger, boolean logCANcmd) throws SocketException, UnknownHostException, CANUSBException, CS2CANException {
		super(statusLogger, logCANcmd);
		try {
			// sendSocket and statusLogger are already set by the superclass here. The thread
			// starts last, once the device exists.
			this.callback = new CANUSBReceiveCallback(this, this.sendSocket, this.statusLogger);
			this.device = new CANUSBDevice(canusb, this.callback);
			this.listenerThread.start();
		} catch (Exception e) {
			// Releases what the superclass opened before rethrowing.
			super.close();
			throw e;
		}
	}
	
	@Override
	public de.normeza.cs2can.Status getStatus() {
		de.normeza.cs2can.Status res = de.normeza.cs2can.Status.FATAL;
		try {
			long now = System.currentTimeMillis();
			// Queries the adapter at most once every 10 s. In between, the cached status is used.
			if(now > this.nextNativeStatus) {
				this.nativeStatus = this.device.getStatus();
				this.nextNativeStatus = now + CANUSBSTATUSTIME;
			}
			// Any adapter error leaves the result at FATAL, and the query is retried on the next
			// call.
			res = (this.nativeStatus.isOK())?de.normeza.cs2can.Status.FINE:de.normeza.cs2can.Status.RECOVERY;
		} catch (CANUSBException e) {}
		return res;
	}

	@Override
	public CS2CANDevice getDevice() {
		return this.device;
	}

	@Override
	public void close() throws CS2CANException {
		try {
			listener.stop();
			listenerThread.interrupt();
			// Waits in 1 ms steps until the thread has ended so the device is not closed under it.
			// Interrupts during the wait are ignored.
			while(listenerThread.isAlive()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {}
			}
		} finally {
			// Nested finally blocks close the device and the base gateway even if an earlier step
			// throws.
			try {
				this.device.close();
			} finally {
				super.close();
			}
		}
	}
	
}
