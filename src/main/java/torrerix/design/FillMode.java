/*
 * Fill modes a design can name; Stretch is the only constant.
 */
package torrerix.design;

public enum FillMode {
	Stretch
}
