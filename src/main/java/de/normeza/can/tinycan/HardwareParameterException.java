package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -23.
 */
public class HardwareParameterException extends TinyCANException
{
	protected HardwareParameterException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -2932495918742740524L;
}
