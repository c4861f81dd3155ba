/*
 * Adds no fields; the empty constructor runs Response's no-arg constructor implicitly, the other
 * passes an Issue.
 */
package syrolin.rest.response.product;

import syrolin.rest.response.Response;

public class ResponseFindProduct extends Response {
	private static final long serialVersionUID = 1L;
	
	public ResponseFindProduct(){}

	public ResponseFindProduct(Issue issue) {
		super(issue);
	}

}
