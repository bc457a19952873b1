package com.nortaro.util;

import android.app.Activity;

/**
 * Calls the promotion service. The call runs on its own thread, leaving its answer in Helper.rslt,
 * so the network is never used from the UI thread.
 */
public class WSConsumeHelper {
	private static final String OPERATION = "GetPrApps";
	private static final String INSIDE_APP_SEPARATOR = "@__@";
	private static final long TIMEOUT = 10000;

	/**
	 * Answers the app's promotion list, image URL and store id pairs joined by the separator, or
	 * Helper.EMPTY_STRING when the call fails.
	 */
	public static String callInternalPr(Activity activity, final String appId) {
		// Reset before the thread starts, so a timeout or a failed call cannot answer an earlier
		// call's list.
		Helper.rslt = Helper.ERROR;
		Thread call = new Thread(new Runnable() {
			@Override
			public void run() {
				WSCaller caller = new WSCaller();
				Helper.rslt = caller.CallWsOperation(appId, OPERATION,
						caller.WSDL_TARGET_NAMESPACE + OPERATION);
			}
		});
		call.start();
		try {
			// Waits at most 10 seconds. After that, whatever Helper.rslt holds at that moment is
			// checked.
			call.join(TIMEOUT);
		} catch (InterruptedException e) {
			// An interrupted wait answers no list.
			return Helper.EMPTY_STRING;
		}
		// WSCaller answers a failure with the exception's text, which holds no list.
		return Helper.rslt.contains(INSIDE_APP_SEPARATOR) ? Helper.rslt : Helper.EMPTY_STRING;
	}
}
