/*
 * Starts Logger and RingBufferTest as separate JVMs from target/classes and merges each one's
 * output into a file under target, which the tests poll for expected lines. The Logger test sends
 * a ping answer over UDP, expects it printed, and then requests termination and waits for the
 * closing line. The RingBuffer test first starts stubs/CentralStation.java keeping 3 locs. It then
 * expects RingBufferTest to report 4 as too many.
 */
package de.normeza.cs2udp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Logger and RingBufferTest, run as programs the way a user starts them.
 */
public class ProgramsTest
{
	/** Starts a program whose output goes to a file, which a termination leaves readable */
	private static Process start(File output, String... command) throws Exception
	{
		// Standard error is merged into the same file, so lines printed there are found by
		// awaitLine as well.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
	}

	private static String java()
	{
		// The children use the java binary of the JVM that runs the tests.
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}

	/** Waits up to 30 s for a line of the output that starts so */
	private static String awaitLine(File output, String start) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		do
		{
			// The whole file is re-read on each pass because the child keeps appending to it; null
			// after 30 s lets the assertions fail instead of hanging.
			for (String line : Files.readAllLines(output.toPath()))
			{
				if (line.startsWith(start))
					return line;
			}
			Thread.sleep(50);
		}
		while (System.currentTimeMillis() < end);
		return null;
	}

	@Test
	public void loggerPrintsEachMessageAndClosesOnTermination() throws Exception
	{
		File out = new File("target", "logger.out");
		Process logger = start(out, java(), "-cp", "target/classes", Logger.class.getName(), "-x", "-server", "127.0.0.1");
		try
		{
			// The unknown "-x" must only produce a warning, matched here exactly, and the logger
			// must still connect.
			assertEquals("[WARN]\tUnkown argument \"-x\"!", awaitLine(out, "[WARN]"));
			assertTrue(awaitLine(out, "Connected to UDP device 127.0.0.1 using hash 0x") != null);

			// A ping answer with hash 0x7353 and the response bit set; its data is UID 0x43533200,
			// then 0x0301 and 0xFFFF.
			byte[] packet = {0x00, 0x31, 0x73, 0x53, 8, 0x43, 0x53, 0x32, 0x00, 0x03, 0x01, (byte)0xFF, (byte)0xFF};
			try (DatagramSocket socket = new DatagramSocket())
			{
				socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"), Logger.SENDPORT));
			}
			assertEquals("Priority 0, Command 0x18, Response true, Hash 0x7353, Length 8, Data 43 53 32 00 03 01 ff ff", awaitLine(out, "Priority"));

			// destroy requests a normal termination, unlike destroyForcibly in finally, and the
			// logger is expected to print its terminated line before it exits.
			logger.destroy();
			assertEquals("INFO: UDP device terminated.", awaitLine(out, "INFO:"));
		}
		finally
		{
			logger.destroyForcibly().waitFor();
		}
	}

	@Test
	public void ringBufferTestFindsTheStationsLimit() throws Exception
	{
		File stationOut = new File("target", "station.out");
		// The station is run from its source file with 3, so it keeps the functions of at most 3
		// locs.
		Process station = start(stationOut, java(), "stubs/CentralStation.java", "3");
		try
		{
			// Waiting for the station's start line makes sure its socket is bound before the test
			// program sends anything.
			assertTrue(awaitLine(stationOut, "Central Station stand-in") != null);
			File out = new File("target", "ringbuffer.out");
			Process test = start(out, java(), "-cp", "target/classes", RingBufferTest.class.getName(), "-server", "127.0.0.1");
			try
			{
				// The program must finish on its own within 30 s, and its output must name 4 as
				// the count that is too many.
				assertTrue(test.waitFor(30, TimeUnit.SECONDS));
				assertEquals("4 is too much for the processor!", awaitLine(out, "4 is"));
			}
			finally
			{
				test.destroyForcibly().waitFor();
			}
		}
		finally
		{
			station.destroyForcibly().waitFor();
		}
	}
}
