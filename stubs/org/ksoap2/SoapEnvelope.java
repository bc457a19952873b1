// Stand-in for ksoap2 (no registry serves it): a SOAP envelope, its outgoing and incoming bodies.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
