/*
 * Thrown by TinyCANException.throwOnErrorCode for return code -11; the message names the function
 * and the code.
 */
package de.normeza.can.tinycan;

public class VariableNotReadableException extends TinyCANException
{
	protected VariableNotReadableException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -9095999730380264562L;
}
