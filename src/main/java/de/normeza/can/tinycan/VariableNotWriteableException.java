/*
 * Thrown by TinyCANException.throwOnErrorCode for return code -13; the message names the function
 * and the code.
 */
package de.normeza.can.tinycan;

public class VariableNotWriteableException extends TinyCANException
{
	protected VariableNotWriteableException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = -1056080762310847153L;
}
