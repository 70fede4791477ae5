package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -17.
 */
public class AccessDeniedException extends TinyCANException
{
	protected AccessDeniedException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -4493840071116123497L;
}
