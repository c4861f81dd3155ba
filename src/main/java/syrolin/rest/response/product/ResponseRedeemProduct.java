/*
 * Response holding one Voucher, empty until setVoucher is called, or built from an Issue through
 * the Response superclass.
 */
package syrolin.rest.response.product;

import syrolin.beans.Voucher;
import syrolin.rest.response.Response;

public class ResponseRedeemProduct extends Response {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Inside this class, the bare name Voucher in an expression refers to this field, not the
	 * type.
	 */
	private Voucher Voucher;
	
	public ResponseRedeemProduct(){}

	public ResponseRedeemProduct(Issue issue) {
		super(issue);
	}

	public Voucher getVoucher() {
		return Voucher;
	}

	public void setVoucher(Voucher voucher) {
		Voucher = voucher;
	}
	
	

}
