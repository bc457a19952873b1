// Stand-in for ksoap2 (no registry serves it): writes the request envelope and reads the answer.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Never read in this stub; in ksoap2 it changes how the request is written.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request as SOAP 1.1 XML. */
	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(ENV).append("\"><soap:Body><").append(request.name).append(" xmlns=\"")
				.append(request.namespace).append("\">");
		for (PropertyInfo property : request.properties) {
			xml.append('<').append(property.name).append('>').append(escape(String.valueOf(property.value)))
					.append("</").append(property.name).append('>');
		}
		return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The text of the result element, or the fault that the service answered. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		Node result = bodyIn == null ? null : firstElement((Element) bodyIn);
		// Returns a String, where ksoap2 returns a SoapPrimitive or SoapObject.
		return result == null ? null : result.getTextContent();
	}

	/** Takes the body of an answer: its first element, a fault or the operation's response. */
	public void parseBody(Element body) {
		Element content = firstElement(body);
		if (content != null && "Fault".equals(content.getLocalName())) {
			bodyIn = new SoapFault(text(content, "faultcode"), text(content, "faultstring"));
		} else {
			bodyIn = content;
		}
	}

	private static Element firstElement(Element parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		return null;
	}

	private static String text(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getLocalName())) {
				return child.getTextContent();
			}
		}
		return "";
	}
}
