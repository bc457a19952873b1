// Stand-in for ksoap2 (no registry serves it): posts a SOAP 1.1 envelope over HTTP and reads the
// answer's body into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Fixed 5-second timeouts, unlike ksoap2's default of 20 seconds.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = conn.getOutputStream();
		// Always SOAP 1.1; the envelope's version is ignored.
		out.write(soap.toXml().getBytes("UTF-8"));
		out.close();
		int status = conn.getResponseCode();
		InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
		NodeList body = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document answer = factory.newDocumentBuilder().parse(in);
			body = answer.getElementsByTagNameNS(SoapEnvelope.ENV, "Body");
		} catch (Exception e) {
			// Unparsable answers throw HttpResponseException, where ksoap2 throws
			// XmlPullParserException.
			throw new HttpResponseException(status);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		if (body.getLength() == 0) {
			throw new HttpResponseException(status);
		}
		soap.parseBody((org.w3c.dom.Element) body.item(0));
		if (status != 200 && !(soap.bodyIn instanceof org.ksoap2.SoapFault)) {
			throw new HttpResponseException(status);
		}
	}
}
