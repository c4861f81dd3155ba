/*
 * Adds no fields to Response, so an update reply carries only what the base holds, built empty or
 * from an Issue.
 */
package syrolin.rest.response.fileupload;

import syrolin.rest.response.Response;

public class ResponseUpdateUploadedResource extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseUpdateUploadedResource() {
		super();
	}

	public ResponseUpdateUploadedResource(Issue issue) {
		super(issue);
	}

}
