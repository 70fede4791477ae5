/*
 * Checks two rules of the CANUSB binding: looking up an adapter by a serial that no adapter has
 * throws NoSuchElementException, and a status is OK only while no error bits are set.
 */
package de.normeza.can.canusb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.NoSuchElementException;

import org.junit.After;
import org.junit.Test;

/**
 * The binding's rules; its gateway and device are tested in GatewaysTest.
 */
public class CANUSBTest
{
	@After
	public void unload()
	{
		Library.unload();
	}

	@Test(expected = NoSuchElementException.class)
	public void unknownSerialIsNotFound()
	{
		Library.load();
		new AdapterIterator(Bitrate.Bitrate250kbps).next("NONE");
	}

	@Test
	public void statusIsOKWithoutErrorBits()
	{
		assertTrue(new Status(0).isOK());
		// Setting the single bit 0x04 is enough to make the status not OK.
		assertFalse(new Status(0x04).isOK());
	}
}
