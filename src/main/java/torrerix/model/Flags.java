/*
 * String constants that name two flags. Each value equals its field name.
 */
package torrerix.model;

public class Flags {
	
	public static final String Reconnect = "Reconnect";

	public static final String RS = "RS";
}
