/*
 * Thrown by TinyCANException.throwOnErrorCode for return code -12, which is mapped to this read
 * buffer case; it adds no state of its own.
 */
package de.normeza.can.tinycan;

public class VariableReadBufferExceededException extends TinyCANException
{
	protected VariableReadBufferExceededException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -7743965006706004521L;
}
