package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -8.
 */
public class FIFOReadException extends TinyCANException
{
	protected FIFOReadException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -3326757057332266578L;
}
