package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -18.
 */
public class InvalidCANSpeedException extends TinyCANException
{
	protected InvalidCANSpeedException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 4983281790651340560L;
}
