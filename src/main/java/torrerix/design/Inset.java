/*
 * Mutable serializable value of four int sides; hashCode and equals both use all four, so equal
 * insets hash alike, but changing a side of an inset held in a hash set or map key breaks its
 * lookup.
 */
package torrerix.design;

import java.io.Serializable;

/**
 * Margins on the four sides; two insets are equal when all four sides are.
 */
public class Inset implements Serializable {

	private static final long serialVersionUID = 1L;
	private int top;
	private int left;
	private int bottom;
	private int right;

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Worked example: top 1 and the rest 0 gives 32, then 992, 30752 and finally 953312.
		result = prime * result + top;
		result = prime * result + left;
		result = prime * result + bottom;
		result = prime * result + right;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain Inset.
		if (getClass() != obj.getClass())
			return false;
		Inset other = (Inset) obj;
		return top == other.top && left == other.left && bottom == other.bottom && right == other.right;
	}
}
