package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -6.
 */
public class FIFOWriteException extends TinyCANException
{
	protected FIFOWriteException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 7315806091315507502L;
}
