/*
 * Turns integer return codes from driver calls into exceptions. throwOnErrorCode returns quietly
 * when the code is zero and otherwise throws the subclass mapped to that code. When no subclass is
 * mapped, it throws this base class. Each message joins the function name and the code.
 */
package de.normeza.can.tinycan;

public class TinyCANException extends Exception
{
	protected TinyCANException(int return_code, String funktion)
	{
		// The message is the function name, then " RC = ", then the code; for example, funktion
		// "Open" with -3 gives "Open RC = -3".
		super(funktion + " RC = " + return_code);
	}
		
	/**
	 * Callers pass a driver call's result here right after the call. Every mapped subclass extends
	 * this class, so one catch of TinyCANException handles all codes, while a narrower catch picks
	 * out one code.
	 */
	protected static void throwOnErrorCode(int return_code, String funktion) throws TinyCANException
	{
		switch (return_code)
		{
			case 0 :
				return;
			case -1: 
				throw new DriverNotInitalizedException(return_code, funktion);
			case -2: 
				throw new InvalidParameterException(return_code, funktion);
			case -3: 
				throw new InvalidIndexException(return_code, funktion);
			case -4:
				throw new InvalidChannelException(return_code, funktion);
			case -6:
				throw new FIFOWriteException(return_code, funktion);
			case -7:
				throw new BufferWriteException(return_code, funktion);
			case -8:
				throw new FIFOReadException(return_code, funktion);
			case -9:
				throw new BufferReadException(return_code, funktion);
			case -10:
				throw new VariableNotFoundException(return_code, funktion);
			case -11:
				throw new VariableNotReadableException(return_code, funktion);
			case -12:
				throw new VariableReadBufferExceededException(return_code, funktion);
			case -13:
				throw new VariableNotWriteableException(return_code, funktion);
			case -14:
				throw new StringToBigException(return_code, funktion);
			case -15:
				throw new MinimumExceededException(return_code, funktion);
			case -16:
				throw new MaximumExceededException(return_code, funktion);
			case -17:
				throw new AccessDeniedException(return_code, funktion);
			case -18:
				throw new InvalidCANSpeedException(return_code, funktion);
			case -19:
				throw new InvalidBaudRateException(return_code, funktion);
			case -20:
				throw new ValueNotSetException(return_code, funktion);
			case -21:
				throw new HardwareConnectionException(return_code, funktion);
			case -22:
				throw new HardwareCommunicationException(return_code, funktion);
			case -23:
				throw new HardwareParameterException(return_code, funktion);
			case -24:
				throw new MemoryLowException(return_code, funktion);
			case -25:
				throw new SystemRessourcesException(return_code, funktion);
			case -26:
				throw new SystemCallException(return_code, funktion);
			case -27:
				throw new MainThreadBusyException(return_code, funktion);
			// Codes with no case of their own, such as -5 or any positive value, throw this base
			// class instead of a subclass.
			default:
				throw new TinyCANException(return_code, funktion);
		}
	}

	private static final long serialVersionUID = 5376569765457518837L;
}
