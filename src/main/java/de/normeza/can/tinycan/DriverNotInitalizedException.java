package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -1.
 */
public class DriverNotInitalizedException extends TinyCANException
{
	protected DriverNotInitalizedException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 1085259261976626286L;
}
