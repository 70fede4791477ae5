package de.normeza.can.canusb;

/**
 * A driver function returned an error code; the message joins function and code, e.g.
 * "canusb_Write RC = -4".
 */
public class CANUSBException extends Exception
{
	protected CANUSBException(int return_code, String funktion)
	{
		super(funktion + " RC = " + return_code);
	}

	/**
	 * Returns non-negative codes, throws on negative ones.
	 */
	static int check(int return_code, String funktion) throws CANUSBException
	{
		if (return_code < 0)
			throw new CANUSBException(return_code, funktion);
		return return_code;
	}

	private static final long serialVersionUID = -2307581457102371620L;
}
