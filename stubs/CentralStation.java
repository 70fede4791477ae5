/*
 * Stand-in for the UDP side of a Central Station 2; not the real one. It receives 13-byte CS2 CAN
 * frames on UDP port 15731 of this machine and answers to the sender's address at port 15730:
 * PING with its own hash and UID, version and device type; LOC_FUNCTION with 6 data bytes keeps
 * the value and answers with the response bit; with 5 data bytes it answers the kept value (0 when
 * it has none). It keeps the functions of at most N locs (N on the command line, default 32) and
 * drops the oldest loc when a new one comes.
 *
 * Start: java stubs/CentralStation.java [N]
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CentralStation
{
	private static final int RECEIVEPORT = 15731;
	private static final int SENDPORT = 15730;
	private static final int PING = 0x18;
	private static final int LOC_FUNCTION = 0x06;
	private static final int UID = 0x43533200;
	private static final short HASH = (short)((((UID >> 16) ^ UID) & 0xFC7F) | 0x0300);
	private static final short VERSION = 0x0301;
	private static final short TYPE = (short)0xFFFF;

	public static void main(String[] args) throws Exception
	{
		final int maxLocs = args.length > 0 ? Integer.parseInt(args[0]) : 32;
		// loc ID -> (function -> value), oldest loc first
		Map<Integer, Map<Byte, Byte>> locs = new LinkedHashMap<Integer, Map<Byte, Byte>>()
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry<Integer, Map<Byte, Byte>> eldest)
			{
				return size() > maxLocs;
			}
		};

		try (DatagramSocket socket = new DatagramSocket(RECEIVEPORT))
		{
			System.out.println("Central Station stand-in on UDP port " + RECEIVEPORT + ", keeping " + maxLocs + " locs");
			byte[] content = new byte[13];
			while (true)
			{
				DatagramPacket packet = new DatagramPacket(content, content.length);
				socket.receive(packet);
				ByteBuffer frame = ByteBuffer.wrap(content);
				int id = frame.getInt();
				int length = frame.get();
				boolean response = (id & 0x10000) != 0;
				int command = (id >> 17) & 0xFF;
				if (response || packet.getLength() != 13)
					continue;

				ByteBuffer answer = null;
				if (command == PING && length == 0)
				{
					answer = ByteBuffer.allocate(8).putInt(UID).putShort(VERSION).putShort(TYPE);
				}
				else if (command == LOC_FUNCTION && (length == 5 || length == 6))
				{
					int loc = frame.getInt();
					byte function = frame.get();
					if (length == 6)
					{
						byte value = frame.get();
						locs.computeIfAbsent(loc, k -> new HashMap<Byte, Byte>()).put(function, value);
					}
					byte value = locs.getOrDefault(loc, new HashMap<Byte, Byte>()).getOrDefault(function, (byte)0);
					answer = ByteBuffer.allocate(6).putInt(loc).put(function).put(value);
				}
				if (answer != null)
				{
					ByteBuffer reply = ByteBuffer.allocate(13);
					reply.putInt((id & 0x1FFE0000) | 0x10000 | (HASH & 0xFFFF)).put((byte)answer.capacity()).put(answer.array());
					socket.send(new DatagramPacket(reply.array(), 13, packet.getAddress(), SENDPORT));
				}
			}
		}
	}
}
