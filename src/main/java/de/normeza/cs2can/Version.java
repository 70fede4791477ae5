package de.normeza.cs2can;

/**
 * Plain version management:
 * MAJOR version when you make incompatible API changes,
 * MINOR version when you add functionality in a backwards-compatible manner, and
 * BUILD build number when you make backwards-compatible maintenance changes only.
 */
public final class Version
{
	public static final int  MAJOR   = 1;
	public static final int  MINOR   = 0;
	public static final int  BUILD   = 1005;
	
	/**
	 * Evaluates to "1.0.1005". Being compile-time constants, these are inlined into classes that
	 * use them, so those classes need recompiling after a change.
	 */
	public static final String VERSION = MAJOR  + "." + MINOR + "." + BUILD ;
}
