package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -16.
 */
public class MaximumExceededException extends TinyCANException
{
	protected MaximumExceededException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -5585769942784740214L;
}
