package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -14.
 */
public class StringToBigException extends TinyCANException
{
	protected StringToBigException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -2090798563239542010L;
}
