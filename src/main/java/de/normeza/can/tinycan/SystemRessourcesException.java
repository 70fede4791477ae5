package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -25.
 */
public class SystemRessourcesException extends TinyCANException
{
	protected SystemRessourcesException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -2086308262269984938L;
}
