package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -15.
 */
public class MinimumExceededException extends TinyCANException
{
	protected MinimumExceededException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -2259452692692813052L;
}
