package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -19.
 */
public class InvalidBaudRateException extends TinyCANException
{
	protected InvalidBaudRateException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 3268039441945895207L;
}
