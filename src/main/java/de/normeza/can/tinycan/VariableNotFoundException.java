/*
 * Thrown by TinyCANException.throwOnErrorCode for return code -10; the message names the function
 * and the code.
 */
package de.normeza.can.tinycan;

public class VariableNotFoundException extends TinyCANException
{
	protected VariableNotFoundException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 850155177412458419L;
}
