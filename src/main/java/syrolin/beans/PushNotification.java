/*
 * A Serializable bean with no fields, so instances hold no state.
 */
package syrolin.beans;

import java.io.Serializable;

public class PushNotification implements Serializable {

	private static final long serialVersionUID = 1L;

}
