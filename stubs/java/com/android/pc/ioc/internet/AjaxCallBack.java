// Stand-in for the com.android.pc.ioc HTTP library: the caller's handler of one request's outcome.
package com.android.pc.ioc.internet;

public interface AjaxCallBack {

	/** Called once per request, on the main thread. */
	void callBack(ResponseEntity response);

	/** true = the caller no longer wants the answer: callBack is not called. */
	boolean stop();
}
