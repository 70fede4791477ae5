package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -22.
 */
public class HardwareCommunicationException extends TinyCANException
{
	protected HardwareCommunicationException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -2198578598197059073L;
}
