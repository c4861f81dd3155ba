/*
 * A Serializable bean with no fields, so instances carry no data.
 */
package syrolin.beans;

import java.io.Serializable;

public class Campaign implements Serializable {

	private static final long serialVersionUID = 1L;

}
