/*
 * Holds version numbers as interface constants; VERSION joins them with dots into "0.1.1003" as a
 * compile-time constant.
 */
package de.normeza.can.tinycan;

public interface Version
{
	public static final int  MAJOR   = 0;
	public static final int  MINOR   = 1;
	public static final int  BUILD   = 1003;
	
	public static final String VERSION = MAJOR  + "." + MINOR + "." + BUILD ;
}
