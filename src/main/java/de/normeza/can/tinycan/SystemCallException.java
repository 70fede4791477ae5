package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -26.
 */
public class SystemCallException extends TinyCANException
{
	protected SystemCallException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 147080168368340701L;
}
