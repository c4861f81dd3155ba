/*
 * Adds no fields; the empty constructor still runs Response's no-argument constructor implicitly.
 */
package syrolin.rest.response.product;

import syrolin.rest.response.Response;

public class ResponseUpdateProduct extends Response {
	private static final long serialVersionUID = 1L;
	
	public ResponseUpdateProduct(){}

	public ResponseUpdateProduct(Issue issue) {
		super(issue);
	}

}
