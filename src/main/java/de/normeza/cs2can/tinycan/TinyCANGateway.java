package de.normeza.cs2can.tinycan;

import de.normeza.can.tinycan.Adapter;
import de.normeza.can.tinycan.CANMessage;
import de.normeza.can.tinycan.ReceiveCallback;
import de.normeza.can.tinycan.TinyCANException;
import de.normeza.cs2can.CS2CANGateway;
import de.normeza.cs2can.Status;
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
 * Gateway implementation for TinyCAN CAN adapter.
 *
 */
public class TinyCANGateway extends CS2CANGateway {
	
	/**
	 * Forwards every received frame to UDP as a 13-byte packet: a 4-byte big-endian ID, a length
	 * byte, then the data with zero padding. At most 8 data bytes fit.
	 */
	private static class TinyCANReceiveCallback implements ReceiveCallback {
		private CS2CANGateway gateway;
		private DatagramSocket sendSocket;
		private StatusLogger statusLogger;
		
		private TinyCANReceiveCallback(CS2CANGateway gateway, DatagramSocket sendSocket, StatusLogger statusLogger) {
			this.gateway = gateway;
			this.sendSocket = sendSocket;
			this.statusLogger = statusLogger;
		}

		@Override
		public void callback(CANMessage nativeMessage) {
			// create standard CS2 message
			CS2CANMessage msg = new TinyCANMessage(nativeMessage);
			
			// now create CAN2UDP packet
			byte[] content = new byte[TinyCANDevice.PACKETLENGTH];
			Arrays.fill(content, (byte)0);
			int i = 0;
			
			// fill message ID 
			int id = nativeMessage.getId();
			// For example, ID 0x12345678 is written as bytes 12 34 56 78.
			content[i++] = (byte)( (id >> 24) & 0xFF );
			content[i++] = (byte)( (id >> 16) & 0xFF );
			content[i++] = (byte)( (id >> 8) & 0xFF );
			content[i++] = (byte)( id & 0xFF );
			
			// copy message data length and message data
			content[i++] = nativeMessage.getLength();
			for (int j = 0; j < nativeMessage.getLength(); j++) content[i++] = nativeMessage.getData()[j];
			
			// redistribute received native CAN2UDP packet to connected receivers
			gateway.broadcastToUDP(msg, content);
		}
	}
	
	
	private ReceiveCallback callback;
	private TinyCANDevice device;
	
	/**
	 * Create gateway.
	 *
	 * @param tinycan TinyCAN adapter
	 */
	public TinyCANGateway(Adapter tinycan, boolean logCANcmd) throws SocketException, UnknownHostException, CS2CANException, TinyCANException {
		this(tinycan, new DefaultStatusLogger(), logCANcmd);
	}
	
	/**
	 * Create gateway.
	 *
	 * @param tinycan TinyCAN adapter
	 * @param statusLogger status alert logger
	 */
	public TinyCANGateway(Adapter tinycan, StatusLogger statusLogger, boolean logCANcmd) throws SocketException, UnknownHostException, CS2CANException, TinyCANException {
		// The base class is set up first. If creating the device or starting the listener fails,
		// the base is closed before rethrowing.
		super(statusLogger, logCANcmd);
		try {
			callback = new TinyCANReceiveCallback(this, sendSocket, this.statusLogger);
			device = new TinyCANDevice(tinycan, callback);
			listenerThread.start();
		} catch (Exception e) {
			super.close();
			throw e;
		}
	}
	
	/**
	 * Try to get gateway device status.
	 *
	 * @return FINE if device status is OK, RECOVERY if not, FATAL if status can't be read
	 */
	@Override
	public Status getStatus() {
		// FATAL remains the result if reading the status throws.
		Status res = Status.FATAL;
		try {
			res = (device.getStatus().isOK()) ? Status.FINE : Status.RECOVERY;
		} catch (TinyCANException e) {
			statusLogger.logStatus(Status.FATAL, "Can't read status from " + device + "! Reason: " + e);
		}
		return res;
	}
	
	@Override
	public CS2CANDevice getDevice() {
		return device;
	}
	
	/**
	 * Close gateway.
	 *
	 * @throws CS2CANException on closing exception
	 */
	@Override
	public void close() throws CS2CANException {
		try {
			// The listener is stopped and its thread waited for in 1 ms steps. Device close and
			// then base close run even if an earlier step throws.
			listener.stop();
			listenerThread.interrupt();
			while (listenerThread.isAlive()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					// who cares...
				}
			}
		} finally {
			try {
				device.close();
			} finally {
				super.close();
			}
		}
	}
	
}
