/*
 * A Serializable bean declaring no fields, so instances hold no state.
 */
package syrolin.beans;

import java.io.Serializable;

public class ArcadeGame implements Serializable {

	private static final long serialVersionUID = 1L;

}
