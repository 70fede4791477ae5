package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -4.
 */
public class InvalidChannelException extends TinyCANException
{
	protected InvalidChannelException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -8004930087449522011L;
}
