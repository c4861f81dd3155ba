/*
 * Response carrying at most one RedsProduct; the field is null after either constructor until
 * setRedsProduct stores one.
 */
package syrolin.rest.response.redsproduct;

import syrolin.beans.RedsProduct;
import syrolin.rest.response.Response;

public class ResponseFindRedsProductBySku extends Response {
	private static final long serialVersionUID = 1L;

	private RedsProduct redsProduct;

	public ResponseFindRedsProductBySku() {
	}

	public ResponseFindRedsProductBySku(Issue issue) {
		super(issue);
	}

	public RedsProduct getRedsProduct() {
		return redsProduct;
	}

	public void setRedsProduct(RedsProduct redsProduct) {
		this.redsProduct = redsProduct;
	}

}
