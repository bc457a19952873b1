// Stand-in for ksoap2 (no registry serves it): a fault that the service answered.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
