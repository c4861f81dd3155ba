/*
 * Names three kinds of model value: string, double and boolean.
 */
package torrerix.server.commands;

public enum ModelType {
	TypeString,
	TypeDouble,
	TypeBoolean
}
