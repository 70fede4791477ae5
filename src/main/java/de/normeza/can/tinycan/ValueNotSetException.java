/*
 * Thrown by TinyCANException.throwOnErrorCode for return code -20; it adds no state of its own.
 */
package de.normeza.can.tinycan;

public class ValueNotSetException extends TinyCANException
{
	protected ValueNotSetException(int return_code, String funktion)
	{
		super(return_code, funktion);
	}
	
	private static final long serialVersionUID = 5021617475296271691L;
}
