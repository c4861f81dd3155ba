/*
 * Response subtype with no fields; the empty constructor calls Response's no-arg one implicitly.
 */
package syrolin.rest.response.product;

import syrolin.rest.response.Response;

public class ResponseAddProduct extends Response {
	private static final long serialVersionUID = 1L;
	
	public ResponseAddProduct(){}

	public ResponseAddProduct(Issue issue) {
		super(issue);
	}

}
