// Stand-in for the com.android.pc.ioc HTTP library: the outcome of one request.
package com.android.pc.ioc.internet;

public class ResponseEntity {

	private final int status;
	private final String content;

	ResponseEntity(int status, String content) {
		this.status = status;
		this.content = content;
	}

	/** 0 = the server answered 200 with a body; 1 = the request failed. */
	public int getStatus() {
		return status;
	}

	/** The body of the answer (null when the request failed). */
	public String getContentAsString() {
		return content;
	}
}
