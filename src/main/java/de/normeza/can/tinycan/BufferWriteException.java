package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -7.
 */
public class BufferWriteException extends TinyCANException
{
	protected BufferWriteException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 2646500827223720077L;
}
