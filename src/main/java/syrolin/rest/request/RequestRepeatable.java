package syrolin.rest.request;

/**
 * A request the client may send more than once. SyrolinApiClient stamps a fresh GUID on it before
 * each send when a guid prefix is set; otherwise the GUID stays as it was.
 */
public class RequestRepeatable extends Request {
	private static final long serialVersionUID = 1L;

	private String requestGuid;

	public String getRequestGuid() {
		return requestGuid;
	}

	public void setRequestGuid(String requestGuid) {
		this.requestGuid = requestGuid;
	}
}
