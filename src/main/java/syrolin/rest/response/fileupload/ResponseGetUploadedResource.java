/*
 * Reply for fetching a stored resource, with the same shape as the upload reply: one
 * UploadedResource field, null until setUploadedResource runs, on a Response base built either
 * empty or from an Issue.
 */
package syrolin.rest.response.fileupload;

import syrolin.beans.UploadedResource;
import syrolin.rest.response.Response;

public class ResponseGetUploadedResource extends Response {
	private static final long serialVersionUID = 1L;

	private UploadedResource uploadedResource;

	public ResponseGetUploadedResource() {
		super();
	}

	public ResponseGetUploadedResource(Issue issue) {
		super(issue);
	}

	public UploadedResource getUploadedResource() {
		return uploadedResource;
	}

	public void setUploadedResource(UploadedResource uploadedResource) {
		this.uploadedResource = uploadedResource;
	}

}
