package de.normeza.cs2can;

import de.normeza.cs2can.gateway.StatusLogger;
import de.normeza.cs2udp.CS2CANDevice;
import de.normeza.cs2udp.CS2CANException;
import de.normeza.cs2udp.CS2CANMessage;
import de.normeza.cs2udp.Command;
import de.normeza.cs2udp.Data;
import de.normeza.cs2udp.DirectCommand;
import de.normeza.cs2udp.MessageLostException;
import de.normeza.cs2udp.udp.UDPFormatException;
import de.normeza.cs2udp.udp.UDPMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class translates UDP messages into corresponding CS2CAN messages and vice versa.
 * Note that UDP on the network is big endian, CS2CAN as well and Java is big endian as well.
 */
public abstract class CS2CANGateway
{
	// Some constants:
	public static final int RECEIVEPORT  = 15731;
	/**
	 * Destination port of every broadcast; RECEIVEPORT is the one bound locally.
	 */
	public static final int SENDPORT     = 15730;
	public static final int PACKETLENGTH = 13;
	
	private boolean logCANcmd = false;
	
	// Maintain a set of device IDs in use:
	protected static SortedSet<Integer> UIDsInUse = Collections.synchronizedSortedSet(new TreeSet<Integer>());
	
	protected DatagramSocket receiveSocket;
	protected DatagramSocket sendSocket;

	// Receives UDP messages and forwards them to the CAN bus:
	protected class PortListener implements Runnable
	{
		private CS2CANGateway gateway;
		private DatagramSocket receiveSocket;
		private StatusLogger statusLogger;
		private volatile boolean stopThread = false;

		private PortListener(CS2CANGateway gateway, DatagramSocket receiveSocket, StatusLogger statusLogger)
		{
			this.gateway = gateway;
			this.receiveSocket = receiveSocket;
			this.statusLogger = statusLogger;
		}

		public void stop()
		{
			stopThread = true;
		}

		public void run()
		{
			// Fixed 13-byte buffer: 4-byte ID, 1 length byte, up to 8 data bytes.
			byte[] content = new byte[PACKETLENGTH];
			Arrays.fill(content, (byte)0x00);
			DatagramPacket packet = new DatagramPacket(content, content.length);

			while (!stopThread)
			{
				try
				{
					// Re-armed on each pass, so a stop request is seen within about a second.
					receiveSocket.setSoTimeout(1000);
					try
					{
						// Wait for a packet:
						receiveSocket.receive(packet);
						// Validate packet length:
						if (packet.getLength() != PACKETLENGTH)
							throw new UDPFormatException("Packet contains " + packet.getLength() + " instead of " + PACKETLENGTH + " bytes!", packet);
						// Big-endian ID from bytes 0-3. Masks drop sign extension, e.g. bytes 00
						// 00 FF 01 give 0x0000FF01, not -255.
						int    id     = (packet.getData()[0] << 24) & 0xFF000000          | (packet.getData()[1] << 16) & 0x00FF0000          | (packet.getData()[2] << 8) & 0x0000FF00          | (packet.getData()[3] & 0x000000FF);
						// The byte is signed, so the check below rejects values above 127 as
						// negative.
						byte   length = packet.getData()[4];
						// Validate data length against the bytes available after the header:
						if (length < 0 || length > PACKETLENGTH - 5)
							throw new UDPFormatException("Packet announces " + length + " data bytes, but at most " + (PACKETLENGTH - 5) + " are allowed!", packet);
						// Copies bytes 5..5+length, at most 8. Being a copy, it is unaffected when
						// content is zeroed and reused below.
						byte[] data   = Arrays.copyOfRange(packet.getData(), 5, 5 + length);
						// Process UDP message: Broadcast to CAN bus
						CS2CANMessage udpMessage = new DirectCommand(id, length, data);
						if (gateway.logCANcmd) System.out.println("UDP -> " + udpMessage);
						try
						{
							gateway.getDevice().writeMessage(udpMessage);
						}
						catch (CS2CANException e)
						{
							throw new MessageLostException("Can't broadcast UDP message via CAN bus!", new UDPMessage(packet.getData()), e);
						}
						// We need a new packet:
						Arrays.fill(content, (byte)0x00);
						packet = new DatagramPacket(content, content.length);
					}
					catch (SocketTimeoutException e)
					{
						// Timeout lets the loop check the stop flag.
					}
				}
				catch (IOException e)
				{
					// I/O, format and lost-message errors are logged and the loop continues; only
					// unchecked exceptions end the thread, which healthCheck restarts.
					statusLogger.logStatus(Status.RECOVERY, "I/O exception while reading from UDP port!");
				}
				catch (MessageLostException e)
				{
					statusLogger.logStatus(Status.RECOVERY, "UDP message lost: " + e);
				}
				catch (UDPFormatException e)
				{
					statusLogger.logStatus(Status.RECOVERY, "UDP message format error: " + e);
				}
			}
		}
	}
	protected PortListener listener;
	protected Thread listenerThread;

	// Receives status reports:
	protected StatusLogger statusLogger;

	// Constructor and methods:
	// ------------------------
	protected CS2CANGateway(StatusLogger statusLogger, boolean logCANcmd) throws SocketException, UnknownHostException, CS2CANException
	{
		this.logCANcmd = logCANcmd;
		this.statusLogger = statusLogger;
		receiveSocket = new DatagramSocket(RECEIVEPORT);
		// Nested handlers close any socket already opened if a later step fails, so no port stays
		// bound.
		try
		{
			sendSocket = new DatagramSocket();
			try
			{
				sendSocket.setBroadcast(true);
				listener = new PortListener(this, receiveSocket, this.statusLogger);
				// Created only; nothing here starts the thread.
				listenerThread = new Thread(listener, "PortListener");
			}
			catch (Exception e)
			{
				sendSocket.close();
				throw e;
			}
		}
		catch (Exception e)
		{
			receiveSocket.close();
			throw e;
		}
	}

	// Get the device state...
	public abstract Status getStatus();

	// ...or the device itself:
	public abstract CS2CANDevice getDevice();

	// Get the device's hash:
	public short getHash()
	{
		return getDevice().getHash();
	}

	// Get used UIDs:
	public SortedSet<Integer> getUIDsInUse()
	{
		// Returns the static set shared by all gateways, not a copy. Iterating it needs a lock on
		// the set.
		return UIDsInUse;
	}

	// Health check: restart listener thread if dead:
	public void healthCheck()
	{
		// The replacement listener reuses the existing receive socket.
		if (!listenerThread.isAlive())
		{
			statusLogger.logStatus(Status.FATAL, "Port listener thread died - restarting...");
			listener = new PortListener(this, receiveSocket, statusLogger);
			listenerThread = new Thread(listener, "PortListener");
			listenerThread.start();
		}
	}

	// Broadcast a CAN message to the UDP network:
	public void broadcastToUDP(CS2CANMessage msg, byte[] content)
	{
		if (logCANcmd) System.out.println("CAN -> " + msg);
		// Process CAN message
		try
		{
			// Content is limited to 13 bytes; the message reports msg.getLength() instead.
			if (content.length > PACKETLENGTH)
				throw new MessageLostException("Invalid length " + msg.getLength() + "!", msg);
			DatagramPacket packet = new DatagramPacket(content, content.length);
			// Send to broadcast address:
			try
			{
				// Send packet to broadcast address (system property cs2can.broadcast) and preset port:
				InetAddress IPAddress = InetAddress.getByName(System.getProperty("cs2can.broadcast", "255.255.255.255"));
				packet.setAddress(IPAddress);
				packet.setPort(SENDPORT);
				sendSocket.send(packet);
			}
			catch (IOException e)
			{
				throw new MessageLostException("Can't broadcast CAN message via UDP port!", msg, e);
			}
		}
		catch (MessageLostException e)
		{
			statusLogger.logStatus(Status.RECOVERY, "CAN message lost: " + e);
		}
		// If PING command, remember deviceID:
		if (msg.getCommand() == Command.PING.getID() && 8 == msg.getData().length)
		{
			Data data = new Data(msg.getData());
			int        deviceID        = data.getInteger(0);
			short      softwareVersion = data.getShort(4);
			short      typeID          = data.getShort(6);
			
			System.out.println("Device detected:\tID 0x" + Integer.toHexString(deviceID) + ",\tSoftwareVersion 0x" + Integer.toHexString(softwareVersion) + ",\tTypeID 0x" + Integer.toHexString(typeID));
			// A set, so repeated pings from one device add nothing.
			UIDsInUse.add(new Integer(deviceID));
		}
	}
	
	/**
	 * Sets the stop flag, then waits until the listener ends, which takes up to one receive
	 * timeout. The nested finally blocks close the device, then the send socket, then the receive
	 * socket, even if an earlier step throws.
	 */
	public void close() throws CS2CANException
	{
		try
		{
			listener.stop();
			listenerThread.interrupt();
			while (listenerThread.isAlive())
			{
				try
				{
					// Interrupts are ignored so the wait lasts until the thread is dead.
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					// Catch silently.
				}
			}
		}
		finally
		{
			try
			{
				getDevice().close();
			}
			finally
			{
				try
				{
					sendSocket.close();
				}
				finally
				{
					receiveSocket.close();
				}
			}
		}
	}
}
