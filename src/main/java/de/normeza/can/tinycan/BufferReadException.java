package de.normeza.can.tinycan;

/**
 * Thrown by throwOnErrorCode for driver return code -9.
 */
public class BufferReadException extends TinyCANException
{
	protected BufferReadException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -6639022620652632761L;
}
