package syrolin.beans;

import java.io.Serializable;

public class InventoryType implements Serializable {

	/**
	 * Purchase and spend records store one of these. Its constants are not part of this tree, so
	 * there are none, and such a field reads as null.
	 */
	public static enum Type {};

	private static final long serialVersionUID = 1L;

}
