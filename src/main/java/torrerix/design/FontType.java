/*
 * Font styles, with bold and italic combined as BoldItalic.
 */
package torrerix.design;

public enum FontType {
	Normal, Bold, Italic, BoldItalic
}
