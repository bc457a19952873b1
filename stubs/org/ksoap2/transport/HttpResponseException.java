// Stand-in for ksoap2 (no registry serves it): the service answered with an HTTP error.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
	public final int statusCode;

	public HttpResponseException(int statusCode) {
		super("HTTP " + statusCode);
		this.statusCode = statusCode;
	}
}
