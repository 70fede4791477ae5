package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -3.
 */
public class InvalidIndexException extends TinyCANException
{
	protected InvalidIndexException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 724149359383171896L;
}
