package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -21.
 */
public class HardwareConnectionException extends TinyCANException
{
	protected HardwareConnectionException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -5881163386658775696L;
}
