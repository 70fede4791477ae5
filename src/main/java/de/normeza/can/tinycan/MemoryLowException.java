package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -24.
 */
public class MemoryLowException extends TinyCANException
{
	protected MemoryLowException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -2494292066752695847L;
}
