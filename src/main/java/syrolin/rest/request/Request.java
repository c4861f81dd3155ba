package syrolin.rest.request;

import java.io.Serializable;

/**
 * Base for every service request. Serializable, because queued requests are written to disk and
 * read back before they are sent.
 */
public class Request implements Serializable {
	/**
	 * Fixed serialization id; changing it stops requests queued before the change from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

}
