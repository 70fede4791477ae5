package de.normeza.cs2can;

public enum Status
{
	FINE,     // Everything okay.
	RECOVERY, // Hit by an exception that we think we can recover from.
	FATAL;    // Encountered something we can't recover from.
	/**
	 * Returns the constant's name, e.g. "RECOVERY".
	 */
	public String toString()
	{
		return this.name();
	}
}
