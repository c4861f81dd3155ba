/*
 * Returns the UploadedResource produced by an upload; the field starts null and is filled only
 * through setUploadedResource, so a reply built with an Issue has no resource unless one is set.
 */
package syrolin.rest.response.fileupload;

import syrolin.beans.UploadedResource;
import syrolin.rest.response.Response;

public class ResponseFileUpload extends Response {
	private static final long serialVersionUID = 1L;

	private UploadedResource uploadedResource;

	public ResponseFileUpload() {
		super();
	}

	public ResponseFileUpload(Issue issue) {
		super(issue);
	}

	public UploadedResource getUploadedResource() {
		return uploadedResource;
	}

	public void setUploadedResource(UploadedResource uploadedResource) {
		this.uploadedResource = uploadedResource;
	}
}
