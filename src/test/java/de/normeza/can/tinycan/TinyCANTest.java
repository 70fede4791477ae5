/*
 * Checks that TinyCAN driver failures reach the caller as exceptions. A write on a closed channel
 * must surface as InvalidIndexException. Each negative return code from -1 downwards must map to
 * its own exception class, with the message "<function> RC = <code>". The library is unloaded
 * after each test, so every test that needs it loads it itself.
 */
package de.normeza.can.tinycan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

/**
 * The binding's rules; its gateway and device are tested in GatewaysTest.
 */
public class TinyCANTest
{
	@After
	public void unload()
	{
		Library.unload();
	}

	@Test(expected = InvalidIndexException.class)
	public void driverErrorReachesTheCaller() throws Exception
	{
		Library.load();
		// The channel is closed before the write, so the write goes to a closed channel and the
		// driver's error must be thrown, not swallowed.
		Channel channel = new AdapterIterator().next("STUB0002").openChannel(Bitrate.Bitrate250kbps);
		channel.close();
		channel.write(new TCanMsg());
	}

	@Test
	public void everyErrorCodeThrowsItsException() throws Exception
	{
		// Code 0 means success and must return without throwing; an exception here fails the test.
		TinyCANException.throwOnErrorCode(0, "ok");
		Class<?>[] expected = {DriverNotInitalizedException.class, InvalidParameterException.class, InvalidIndexException.class,
			InvalidChannelException.class, TinyCANException.class, FIFOWriteException.class, BufferWriteException.class,
			FIFOReadException.class, BufferReadException.class, VariableNotFoundException.class, VariableNotReadableException.class,
			VariableReadBufferExceededException.class, VariableNotWriteableException.class, StringToBigException.class,
			MinimumExceededException.class, MaximumExceededException.class, AccessDeniedException.class,
			InvalidCANSpeedException.class, InvalidBaudRateException.class, ValueNotSetException.class,
			HardwareConnectionException.class, HardwareCommunicationException.class, HardwareParameterException.class,
			MemoryLowException.class, SystemRessourcesException.class, SystemCallException.class, MainThreadBusyException.class,
			TinyCANException.class};
		// The loop walks the codes -1 to -28, one for each of the 28 expected classes;
		// expected[-code - 1] maps -1 to index 0 and -28 to index 27.
		for (int code = -1; code >= -expected.length; code--)
		{
			try
			{
				TinyCANException.throwOnErrorCode(code, "f");
				fail("No exception for " + code);
			}
			catch (TinyCANException e)
			{
				// getClass equality is used instead of instanceof, so where plain TinyCANException
				// is expected (codes -5 and -28) a subclass would fail.
				assertEquals(expected[-code - 1], e.getClass());
				assertEquals("f RC = " + code, e.getMessage());
			}
		}
	}
}
