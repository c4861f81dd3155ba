/*
 * Three horizontal placements a design can name, as enum constants.
 */
package torrerix.design;

public enum HorizontalAlignment {
	Left, Center, Right
}
