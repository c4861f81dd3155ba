/*
 * Response holding a single RedsProduct that is set after construction; the Issue constructor
 * hands its argument to Response and leaves the product null.
 */
package syrolin.rest.response.redsproduct;

import syrolin.beans.RedsProduct;
import syrolin.rest.response.Response;

public class ResponseAddRedsProduct extends Response {
	private static final long serialVersionUID = 1L;

	private RedsProduct redsProduct;

	public ResponseAddRedsProduct() {
	}

	public ResponseAddRedsProduct(Issue issue) {
		super(issue);
	}

	public RedsProduct getRedsProduct() {
		return redsProduct;
	}

	public void setRedsProduct(RedsProduct redsProduct) {
		this.redsProduct = redsProduct;
	}

}
