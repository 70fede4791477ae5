package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -2.
 */
public class InvalidParameterException extends TinyCANException
{
	protected InvalidParameterException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 4096316448101759395L;
}
