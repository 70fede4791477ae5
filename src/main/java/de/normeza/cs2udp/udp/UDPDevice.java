package de.normeza.cs2udp.udp;

import de.normeza.cs2udp.CS2CANDevice;
import de.normeza.cs2udp.CS2CANException;
import de.normeza.cs2udp.CS2CANMessage;
import de.normeza.cs2udp.MessageLostException;
import de.normeza.cs2udp.NoMessageException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * CS2 CAN device communicating with the Central Station via UDP.
 * 
 */
public class UDPDevice extends CS2CANDevice
{
	/** Port of the Central Station for receiving control commands */
	public final static int RECEIVEPORT = 15731;
	/** Port the Central Station sends its messages to */
	public static final int SENDPORT = 15730;
	/** Fixed length of an UDP message */
	public static final int PACKETLENGTH = 13;

	/** UDP server name */
	private String server;
	/** Socket for sending UDP messages to server */
	private DatagramSocket sendSocket;
	/** Socket for receiving UDP messages from server */
	private DatagramSocket receiveSocket;
	/** Receive list of messages */
	private List<CS2CANMessage> receiveList;
	/** Pseudo hash code of the device */
	private short hash;

	/**
	 * Initialize UDP device
	 * 
	 * @param server server name
	 * @throws SocketException when UDP ports could not been opened
	 * @throws CS2CANException when no hash could be created
	 */
	public UDPDevice(String server) throws SocketException, CS2CANException
	{
		// remember server
		this.server = server;

		// create sockets
		this.sendSocket = new DatagramSocket();
		try
		{
			// Bound to the port the Central Station sends to; this throws SocketException if another
			// program already holds it. The send socket uses any free local port.
			this.receiveSocket = new DatagramSocket(SENDPORT);

			// create list for received messages
			this.receiveList = Collections.synchronizedList(new LinkedList<CS2CANMessage>());

			// get a hash
			this.hash = createHash();
		}
		catch (Exception e)
		{
			// close the sockets already opened, so no port stays bound
			this.sendSocket.close();
			if (this.receiveSocket != null)
			{
				this.receiveSocket.close();
			}
			throw e;
		}
	}

	/**
	 * Private method for receiving packets and storing them to the receive list.
	 * 
	 * @param timeout timeout in milliseconds, 0 (zero) for no timeout
	 * @throws IOException on I/O errors
	 * @throws UDPFormatException when invalid packet is received
	 */
	private void receivePacketsWithTimeout(int timeout) throws IOException, UDPFormatException
	{
		// create UDP buffer
		byte[] content = new byte[PACKETLENGTH];

		// fill with 0 for being sure no old data is in array
		Arrays.fill(content, (byte)0);

		// create a new packet
		DatagramPacket packet = new DatagramPacket(content, content.length);

		// receive the packet
		this.receiveSocket.setSoTimeout(timeout);
		// A timeout of 0 blocks until a datagram arrives. Each call reads at most one packet, and
		// longer datagrams are cut to PACKETLENGTH bytes.
		this.receiveSocket.receive(packet);

		// check packet for integrity
		if (packet.getLength() != PACKETLENGTH)
		{
			throw new UDPFormatException("Packet contains " + packet.getLength() + " instead of " + PACKETLENGTH + " bytes!", packet);
		}

		// create CS2 UDP message and add to receive list
		UDPMessage msg = new UDPMessage(packet.getData());
		// A fresh buffer is made per packet, so stored messages never share an array.
		this.receiveList.add(msg);
	}

	/**
	 * @see CS2CANDevice#getHash()
	 */
	@Override
	public short getHash()
	{
		return this.hash;
	}

	/**
	 * @see CS2CANDevice#hasMessage()
	 */
	@Override
	public boolean hasMessage() throws UDPFormatException, UDPIOException
	{
		// get pending messages, when receive list is empty
		if (this.receiveList.isEmpty())
		{
			try
			{
				// Waits at most 1 ms and pulls in at most one packet per call.
				receivePacketsWithTimeout(1); // 1 ms
			}
			catch (SocketTimeoutException ex)
			{
				// no message found
			}
			catch (IOException ex)
			{
				throw new UDPIOException("Error while receiving packets!", ex);
			}
		}

		// return boolean checking receive list
		return !this.receiveList.isEmpty();
	}

	/**
	 * @see CS2CANDevice#readMessage()
	 */
	@Override
	public CS2CANMessage readMessage() throws UDPFormatException, UDPIOException, NoMessageException
	{
		// get pending messages, when receive list is empty
		if (this.receiveList.isEmpty())
		{
			try
			{
				// With the list empty this blocks until a packet arrives.
				receivePacketsWithTimeout(0); // no timeout
			}
			catch (SocketTimeoutException ex)
			{
				// no message found
			}
			catch (IOException ex)
			{
				throw new UDPIOException("Error while receiving packets!", ex);
			}
		}

		// take first message from list
		try
		{
			// isEmpty and remove are separate calls on the synchronized list, so another thread
			// may empty it in between; this case becomes NoMessageException.
			return this.receiveList.remove(0);
		}
		catch (IndexOutOfBoundsException ex)
		{
			throw new NoMessageException("No message in receive queue!", ex);
		}
	}

	/**
	 * @see CS2CANDevice#writeMessage(CS2CANMessage)
	 */
	@Override
	public void writeMessage(CS2CANMessage msg) throws CS2CANException
	{
		// create new packet with fixed length
		byte[] content = new byte[PACKETLENGTH];

		// fill with 0 for being sure no old data is in array
		Arrays.fill(content, (byte)0);

		// translate message to byte array
		int id = ((msg.getPriority() & 0x0F) << 25) | ((msg.getCommand() & 0x000000FF) << 17) | (msg.isResponse() ? 65536 : 0) | (msg.getHash() & 0xFFFF);
		// Header is the 29-bit ID, high byte first. Example: priority 0, command 0x04, response,
		// hash 0x1234 gives 0x00091234, sent as 00 09 12 34.
		int i = 0;
		content[i++] = (byte)((id >> 24) & 0x000000FF);
		content[i++] = (byte)((id >> 16) & 0x000000FF);
		content[i++] = (byte)((id >> 8) & 0x000000FF);
		content[i++] = (byte)(id & 0x000000FF);
		// Byte 4 holds the data length. Only 8 bytes follow in a 13-byte packet, so the length
		// must be 0..8; unused bytes stay 0.
		content[i++] = msg.getLength();
		for (int j = 0; j < msg.getLength(); j++)
		{
			content[i++] = msg.getData()[j];
		}

		// create packet
		DatagramPacket packet = new DatagramPacket(content, content.length);

		try
		{
			// The name is resolved again on every send.
			InetAddress IPAddress = InetAddress.getByName(this.server);
			packet.setAddress(IPAddress);
			packet.setPort(RECEIVEPORT);

			try
			{
				sendSocket.send(packet);
			}
			catch (IOException ex)
			{
				throw new MessageLostException("Can't send message to UDP port!", msg, ex);
			}
		}
		catch (UnknownHostException ex)
		{
			throw new MessageLostException("Can't send message to UDP port!", msg, ex);
		}
	}

	/**
	 * Close UDP sockets. After close an object of this class becomes useless and should not be used anymore.
	 * 
	 * @see CS2CANDevice#close()
	 */
	@Override
	public void close()
	{
		// The finally block closes the receive socket even if closing the send socket throws. This
		// also ends a receive blocked in another thread.
		try
		{
			this.sendSocket.close();
		}
		finally
		{
			this.receiveSocket.close();
		}
	}
}
