/*
 * Three vertical positions, declared top to bottom, so ordinal() follows that order.
 */
package torrerix.design;

public enum VerticleAlignment {
	Top, Center, Bottom
}
