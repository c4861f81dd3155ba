/*
 * Request body holding one UploadedResource with the values for an update; setter and getter share
 * the same reference.
 */
package syrolin.rest.request.fileupload;

import syrolin.beans.UploadedResource;
import syrolin.rest.request.Request;

public class RequestUpdateUploadedResource extends Request {
	private static final long serialVersionUID = 1L;

	private UploadedResource uploadedResource;

	public UploadedResource getUploadedResource() {
		return uploadedResource;
	}

	public void setUploadedResource(UploadedResource uploadedResource) {
		this.uploadedResource = uploadedResource;
	}
}
