/*
 * Kinds of string editing: plain text, password, number and name.
 */
package torrerix.model;

public enum StringEditType {
	String,
	Password,
	Number,
	Name
}
