/*
 * Response subtype without fields; the empty constructor relies on the implicit call to Response's
 * no-arg constructor.
 */
package syrolin.rest.response.product;

import syrolin.rest.response.Response;

public class ResponseFindProducts extends Response {
	private static final long serialVersionUID = 1L;
	
	public ResponseFindProducts(){}

	public ResponseFindProducts(Issue issue) {
		super(issue);
	}

}
