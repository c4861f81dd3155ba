/*
 * A Serializable bean declaring no fields, so instances carry no data.
 */
package syrolin.beans;

import java.io.Serializable;

public class PlayerReds implements Serializable {

	private static final long serialVersionUID = 1L;

}
