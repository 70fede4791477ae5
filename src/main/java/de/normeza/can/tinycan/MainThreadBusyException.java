package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -27.
 */
public class MainThreadBusyException extends TinyCANException
{
	protected MainThreadBusyException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -896083396333740834L;
}
