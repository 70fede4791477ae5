/*
 * Runs UniversalGateway.main with System.err captured in a buffer and expects the message that
 * refuses the platform; the original stream is restored in finally, even if main throws.
 */
package de.normeza.cs2can.gateway;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UniversalGatewayTest
{
	@Test
	public void refusesPlatformsOtherThanWindows() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try
		{
			UniversalGateway.main(new String[] {"-logcancmd"});
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(captured.toString().contains("FATAL: Gateway does not support this platform!"));
	}
}
